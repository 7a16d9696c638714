/*
 * Checks that the native-backed collections keep the java.util contracts: NativeArray as a List
 * with its iterators, sublists and toArray, NativeString and NativeObject equality and hashing,
 * and NativeMap as a Map. The last test reads the private _object handle by reflection to show
 * that freed slots are reused and that dispose and the finalizer each release a slot only once.
 * The helpers build values from Java strings and keep nulls as null.
 */
package com.galvevik.base;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import org.junit.Test;

public class NativeCollectionsTest
{
    static NativeString s(String text)
    {
        return NativeString.create(text);
    }

    static NativeArray<NativeString> array(String... texts)
    {
        // A null text becomes a null element, so arrays with holes can be built.
        NativeArray<NativeString> a = new NativeArray<NativeString>();
        for (String t : texts)
            a.add(null == t ? null : s(t));
        return a;
    }

    static void assertOutOfBounds(Runnable r)
    {
        // Only IndexOutOfBoundsException passes; no exception fails, and any other exception
        // escapes and fails the test.
        try
        {
            r.run();
            fail("no IndexOutOfBoundsException");
        } catch (IndexOutOfBoundsException e)
        {
        }
    }

    @Test
    public void arrayKeepsTheListContract()
    {
        NativeArray<NativeString> a = array("c", "a");
        a.add(0, s("b"));
        // Index 3 equals the size, which List.add allows as an append; 5 is past the size and must
        // throw.
        a.add(3, s("a"));
        assertEquals("[b, c, a, a]", a.toString());
        assertOutOfBounds(() -> a.add(5, s("x")));
        assertOutOfBounds(() -> a.get(4));
        // For get, set and remove, both -1 and an index equal to the size (4) are out of range.
        assertOutOfBounds(() -> a.set(-1, s("x")));
        assertOutOfBounds(() -> a.remove(4));

        // s("a") is a new object each time, so indexOf matches by equals: the first "a" is at 2
        // and the last at 3.
        assertEquals(2, a.indexOf(s("a")));
        assertEquals(3, a.lastIndexOf(s("a")));
        assertEquals(-1, a.indexOf(s("z")));
        assertEquals(-1, a.indexOf(null));
        // A java.lang.String never equals a NativeString, so contains with a String is false even
        // for the same text.
        assertFalse(a.contains("a"));
        // set returns the old element, "c", and stores null, which indexOf(null) then finds at 1.
        assertEquals("c", a.set(1, null).toString());
        assertEquals(1, a.indexOf(null));
        assertNull(a.remove(1));
        assertEquals("b", a.remove(0).toString());
        // List equality compares element by element, so a NativeArray equals an Arrays.asList of
        // equal elements.
        assertEquals(Arrays.asList(s("a"), s("a")), a);

        NativeArray<NativeString> b = array("d", "b", "e", "a", "c");
        // Sorting by text checks that elements can be rearranged in place through the list's own
        // mutators.
        Collections.sort(b, Comparator.comparing(NativeString::toString));
        assertEquals("[a, b, c, d, e]", b.toString());
        for (Iterator<NativeString> i = b.iterator(); i.hasNext();)
            if ("b".equals(i.next().toString()))
                i.remove();
        // listIterator(1) starts before index 1, so "a" is left alone. After "b" is removed, c, d
        // and e become c!, d! and e!.
        for (ListIterator<NativeString> i = b.listIterator(1); i.hasNext();)
            i.set(s(i.next() + "!"));
        assertEquals("[a, c!, d!, e!]", b.toString());
        NativeArray<NativeString> stars = array("Altair", "Ankaa", "Diphda", "Enif");
        stars.removeIf(x -> x.toString().startsWith("A"));
        assertEquals("[Diphda, Enif]", stars.toString());
        ListIterator<NativeString> it = stars.listIterator();
        // add on a fresh iterator inserts before Diphda and moves the cursor past the new element,
        // so next() gives Diphda and nextIndex is 2.
        it.add(s("Acrux"));
        assertEquals("Diphda", it.next().toString());
        assertEquals(2, it.nextIndex());
        assertEquals("Diphda", it.previous().toString());
        // remove after previous() drops Diphda, the element previous() returned, so the cursor
        // sits between Acrux and Enif.
        it.remove();
        assertEquals("Acrux", it.previous().toString());
        assertEquals("[Acrux, Enif]", stars.toString());

        // subList(1, 3) views c! and d!. Its indexOf counts from the view's start, so d! is at 1
        // and "a", outside the view, is not found. Clearing the view removes both elements from b.
        List<NativeString> sub = b.subList(1, 3);
        assertEquals(1, sub.indexOf(s("d!")));
        assertEquals(-1, sub.indexOf(s("a")));
        sub.clear();
        assertEquals("[a, e!]", b.toString());

        // removeAll takes every copy; a view's iterator and its own sublists keep its size
        NativeArray<NativeString> twice = array("Vega", "Deneb", "Vega", "Altair", "Vega");
        assertTrue(twice.removeAll(Arrays.asList(s("Vega"))));
        assertEquals("[Deneb, Altair]", twice.toString());
        NativeArray<NativeString> cross = array("Acrux", "Mimosa", "Acrux", "Hadar", "Acrux", "Rigel");
        // The view covers the first five elements. Removing its three Acrux copies must shrink the
        // view to 2, while Rigel, outside it, stays.
        List<NativeString> view = cross.subList(0, 5);
        assertTrue(view.removeAll(Arrays.asList(s("Acrux"))));
        assertEquals("[Mimosa, Hadar]", new ArrayList<NativeString>(view).toString());
        ListIterator<NativeString> vi = view.listIterator();
        vi.next();
        vi.remove();
        // After Mimosa is removed, each add inserts at the cursor, before Hadar, in call order.
        vi.add(s("Gacrux"));
        vi.add(s("Atria"));
        assertEquals("[Gacrux, Atria, Hadar]", new ArrayList<NativeString>(view).toString());
        // Index 1 to 2 of the view is Atria; clearing that nested sublist must update both the
        // view and cross.
        view.subList(1, 2).clear();
        assertEquals("[Gacrux, Hadar]", new ArrayList<NativeString>(view).toString());
        assertEquals("[Gacrux, Hadar, Rigel]", cross.toString());

        NativeString[] big = {s("1"), s("2"), s("3"), s("4")};
        // big has room for the two elements, so toArray fills it in place and returns it. The slot
        // after the last element is set to null, as the Collection contract requires, and slot 3
        // keeps "4".
        assertSame(big, b.toArray(big));
        assertEquals(Arrays.asList(s("a"), s("e!"), null, s("4")), Arrays.asList(big));
        // A zero-length argument is too small, so a new array of its runtime type, NativeString[],
        // is made for the one element.
        Object[] small = b.subList(1, 2).toArray(new NativeString[0]);
        assertEquals(NativeString[].class, small.getClass());
        assertArrayEquals(new Object[] {s("e!")}, small);
        assertEquals(0, new NativeArray<NativeString>().toArray().length);
    }

    @Test
    public void equalityAndHashAgree()
    {
        // An accented letter, a symbol and a surrogate pair check that the text comes back
        // unchanged and that hashCode matches String.hashCode.
        String text = "Zubenelgenubi \u00e9\u2609 \ud83d\ude00";
        NativeArray<NativeString> a = array(text, null);
        assertEquals(text, a.get(0).toString());
        assertEquals(text.hashCode(), a.get(0).hashCode());
        assertEquals(s(text), a.get(0));
        assertNotEquals(s("x"), a.get(0));
        // A NativeString is never equal to a String with the same text, nor to null.
        assertFalse(a.get(0).equals(text));
        assertFalse(a.get(0).equals(null));

        assertEquals(array(text, null), a);
        assertNotEquals(array(text), a);
        // The hash must follow the List formula, so it equals the hash of an ArrayList with the
        // same elements, the null included.
        assertEquals(new ArrayList<NativeString>(a).hashCode(), a.hashCode());

        NativeObject plain = new NativeObject();
        NativeArray<NativeObject> holder = new NativeArray<NativeObject>();
        holder.add(plain);
        // An element read back is equal to plain and has the same hash, while two separately
        // created plain objects never compare equal.
        assertEquals(plain, holder.get(0));
        assertEquals(plain.hashCode(), holder.get(0).hashCode());
        assertNotEquals(new NativeObject(), plain);
    }

    @Test
    public void mapKeepsTheMapContract()
    {
        NativeMap<NativeString, NativeObject> m = new NativeMap<NativeString, NativeObject>();
        // put returns the previous value: null for a new key, and "1" when b is replaced.
        assertNull(m.put(s("b"), s("1")));
        assertNull(m.put(s("a"), array("x")));
        assertEquals("1", m.put(s("b"), s("2")).toString());
        assertEquals(2, m.size());
        assertEquals(s("2"), m.get(s("b")));
        assertEquals(array("x"), m.get(s("a")));
        assertNull(m.get(s("z")));
        // A String key finds nothing, in line with NativeString equality.
        assertNull(m.get("b"));
        assertTrue(m.containsKey(s("a")));
        assertFalse(m.containsKey(s("z")));
        assertEquals(new HashSet<NativeString>(Arrays.asList(s("a"), s("b"))), m.keySet());
        // The values must come back in the order their keys were first put, b before a, not in
        // sorted order.
        assertEquals(Arrays.asList(s("2"), array("x")), new ArrayList<NativeObject>(m.values()));
        for (Map.Entry<NativeString, NativeObject> e : m.entrySet())
            assertEquals(m.get(e.getKey()), e.getValue());

        Map<NativeString, NativeObject> copy = new HashMap<NativeString, NativeObject>(m);
        // The hash follows the Map formula, so it matches a HashMap with the same entries.
        // Equality ignores order, since other puts a first.
        assertEquals(copy.hashCode(), m.hashCode());
        NativeMap<NativeString, NativeObject> other = new NativeMap<NativeString, NativeObject>();
        other.put(s("a"), array("x"));
        other.put(s("b"), s("2"));
        assertEquals(other, m);

        assertEquals(s("2"), m.remove(s("b")));
        assertNull(m.remove(s("b")));
        assertNotEquals(other, m);
        m.clear();
        assertTrue(m.isEmpty());
    }

    static int handle(NativeObject o) throws Exception
    {
        // _object is read as an int, the handle number the wrapper holds.
        Field f = NativeObject.class.getDeclaredField("_object");
        f.setAccessible(true);
        return f.getInt(o);
    }

    static int dropped() throws Exception
    {
        // The new object is unreachable once its handle is returned, so a later collection can
        // finalize it.
        return handle(new NativeObject());
    }

    @Test
    public void disposeAndFinalizerReleaseOnce() throws Exception
    {
        // The finalizer frees a collected wrapper's slot, which a later object gets again.
        int h = dropped();
        // System.gc only requests a collection, so ten rounds with short sleeps give the finalizer
        // thread chances to run.
        for (int i = 0; 10 > i; i++)
        {
            System.gc();
            Thread.sleep(20);
        }
        // Freed slots are taken last-freed first, before any new slot: h comes up among them.
        List<NativeObject> kept = new ArrayList<NativeObject>();
        // Objects are created until one gets handle h, up to 100000. All of them stay alive, so no
        // slot is freed and reused during the search.
        for (int i = 0; 100000 > i && (kept.isEmpty() || h != handle(kept.get(kept.size() - 1))); i++)
            kept.add(new NativeObject());
        assertEquals(h, handle(kept.get(kept.size() - 1)));

        // A disposed wrapper's slot goes to the next object; collecting the wrapper must not free
        // it again.
        NativeArray<NativeString> early = array("a");
        // A second dispose must be harmless, and any call on a disposed array throws
        // IllegalStateException.
        early.dispose();
        early.dispose();
        try
        {
            early.size();
            fail("disposed array answered");
        } catch (IllegalStateException e)
        {
        }
        // next is created after the dispose, so it can take early's freed slot. Dropping early and
        // collecting it must leave next's contents intact, which "[b]" confirms.
        NativeArray<NativeString> next = array("b");
        early = null;
        for (int i = 0; 20 > i; i++)
        {
            System.gc();
            Thread.sleep(5);
        }
        assertEquals("[b]", next.toString());
    }
}
