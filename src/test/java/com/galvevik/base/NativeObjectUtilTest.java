/*
 * Round-trips an object graph through NativeObjectUtil in both its native and JSON file forms,
 * with the same checks for each. The graph holds a string with quotes, a newline, a backslash and
 * non-ASCII text, an array shared by two parents, a null, an empty array, a plain object and a
 * cycle back to the root. Reading a missing path, a cut-short file or a directory must give null,
 * and writing into a missing directory must not throw.
 */
package com.galvevik.base;

import static org.junit.Assert.*;

import java.io.File;
import java.io.RandomAccessFile;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NativeObjectUtilTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    static void write(boolean json, String path, NativeObject object)
    {
        if (json)
            NativeObjectUtil.writeJson(path, object);
        else
            NativeObjectUtil.writeNative(path, object);
    }

    static NativeObject read(boolean json, String path)
    {
        return json ? NativeObjectUtil.readJson(path) : NativeObjectUtil.readNative(path);
    }

    void roundTrip(boolean json) throws Exception
    {
        NativeArray<NativeString> shared = new NativeArray<NativeString>();
        shared.add(NativeString.create("Kaus \"Australis\"\n\u00b0\ud83d\ude00\\"));
        NativeMap<NativeString, NativeObject> map = new NativeMap<NativeString, NativeObject>();
        map.put(NativeString.create("shared"), shared);
        map.put(NativeString.create("empty"), new NativeArray<NativeObject>());
        map.put(NativeString.create("plain"), new NativeObject());
        NativeArray<NativeObject> root = new NativeArray<NativeObject>();
        root.add(shared);
        root.add(null);
        root.add(map);
        // root contains itself, so the writer and reader must handle a reference back to an object
        // they are still processing.
        root.add(root);

        String path = new File(folder.getRoot(), "graph").getPath();
        write(json, path, root);
        NativeArray<NativeObject> back = (NativeArray<NativeObject>)read(json, path);
        assertEquals(4, back.size());
        assertEquals(shared, back.get(0));
        assertNull(back.get(1));
        NativeMap<NativeString, NativeObject> backMap = (NativeMap<NativeString, NativeObject>)back.get(2);
        assertEquals(3, backMap.size());
        assertEquals(new NativeArray<NativeObject>(), backMap.get(NativeString.create("empty")));
        assertEquals(NativeObject.class, backMap.get(NativeString.create("plain")).getClass());

        // The shared array and the cycle come back as one object each.
        ((NativeArray<NativeString>)back.get(0)).add(NativeString.create("more"));
        // An element added through back[0] shows up under the map's "shared" key, so both were
        // read as one object. Appending through back[3] grows back itself from 4 to 5.
        assertEquals(2, ((NativeArray<?>)backMap.get(NativeString.create("shared"))).size());
        ((NativeArray<NativeObject>)back.get(3)).add(null);
        assertEquals(5, back.size());

        // An empty root must also be written and read back equal.
        write(json, path, new NativeArray<NativeObject>());
        assertEquals(new NativeArray<NativeObject>(), read(json, path));

        // Missing, cut short or not a stored object at all: null, no exception.
        assertNull(read(json, new File(folder.getRoot(), "missing").getPath()));
        write(json, path, root);
        RandomAccessFile file = new RandomAccessFile(path, "rw");
        // Cutting the file to half its length leaves a stored form whose end is missing.
        file.setLength(file.length() / 2);
        file.close();
        assertNull(read(json, path));
        assertNull(read(json, folder.getRoot().getPath()));
        // The parent directory does not exist; this only requires that the write returns without
        // throwing.
        write(json, new File(folder.getRoot(), "no/such/dir").getPath(), root);
    }

    @Test
    public void nativeFormRoundTrips() throws Exception
    {
        roundTrip(false);
    }

    @Test
    public void jsonFormRoundTrips() throws Exception
    {
        roundTrip(true);
    }
}
