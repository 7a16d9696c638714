/*
 * Tests how SectionedListAdapter maps flat list positions to sections, and the .strings table
 * reader behind Application.getString. The adapter test puts two ArrayAdapters under headers and
 * checks every flat row. The table test writes a table into a zip, adds it as an asset path and
 * reads it back through the same lookup the screens use.
 */
package com.galvevik.app.celnav;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.res.AssetManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.galvevik.app.celnav.host.AppTestRunner;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The rules under the lists: SectionedListAdapter's positions and the .strings tables. */
@RunWith(AppTestRunner.class)
public class ListAdaptersTest
{
    /**
     * Gives each test a fresh folder for the zip, removed afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void sectionedAdapterPositions()
    {
        Context c = RuntimeEnvironment.getApplication();
        SectionedListAdapter a = new SectionedListAdapter(c);
        a.addSection("A", new ArrayAdapter<String>(c, android.R.layout.simple_list_item_1, new String[] {"a0", "a1"}));
        a.addSection("B", new ArrayAdapter<String>(c, android.R.layout.simple_list_item_1, new String[] {"b0", "b1", "b2"}));
        // Each section adds a header row before its items, so there are 1 + 2 + 1 + 3 = 7 rows;
        // the single-letter entries are the headers.
        String[] shown = {"A", "a0", "a1", "B", "b0", "b1", "b2"};
        assertEquals(shown.length, a.getCount());
        FrameLayout parent = new FrameLayout(c);
        for (int i = 0; i < shown.length; i++)
        {
            boolean header = shown[i].length() == 1;
            View view = a.getView(i, null, parent);
            TextView text = (TextView)view.findViewById(header ? R.id.sectioned_list_section_header : android.R.id.text1);
            assertEquals(shown[i], text.getText().toString());
            // Header rows are disabled so they cannot be chosen.
            assertEquals(!header, a.isEnabled(i));
            SectionedListAdapter.SectionPosition at = a.getSectionPosition(i);
            assertEquals(i < 3 ? 0 : 1, at.sectionIndex);
            // A header is position -1 in its section: flat row 3 gives 3 - 4 = -1, and flat row 5
            // (b1) gives 5 - 4 = 1.
            assertEquals(i < 3 ? i - 1 : i - 4, at.position);
            // For a header row getItem returns the section object; otherwise it returns the item.
            assertEquals(header ? at.section : shown[i], a.getItem(i));
        }
        // Past the end both lookups give null rather than throwing.
        assertNull(a.getSectionPosition(shown.length));
        assertNull(a.getItem(shown.length));
    }

    @Test
    public void stringsTables() throws Exception
    {
        assertEquals("Almanac", Application.getString("MainWindow", "Almanac"));
        assertEquals("Al Na'ir", Application.getString("Star.Al Na'ir"));
        // A missing key comes back as itself.
        assertEquals("No.Such.Key", Application.getString("No.Such.Key"));

        // After Java unescaping, the file holds the key Esc\"aped and a value with \", \t, \n and
        // \\ escapes, which the reader must turn into the real characters.
        String table = "/* comment \"Hidden\" = \"x\"; */\n"
            + "\"Plain\" = \"Value\"; /* \"Trailing\" = \"x\"; */\n"
            + "/* before */ \"Esc\\\"aped\" = \"a \\\"quoted\\\" word,\\ttab\\nline, back\\\\slash\";\n"
            + "\n";
        File zip = folder.newFile("strings.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip)))
        {
            out.putNextEntry(new ZipEntry("assets/strings/Test.strings"));
            out.write(table.getBytes(StandardCharsets.UTF_8));
        }
        AssetManager assets = Application.getApplication().getAssets();
        // Adding the zip as an asset path makes assets/strings/Test.strings readable as the Test
        // table.
        assets.addAssetPath(zip.getPath());
        assertEquals("Value", Application.getString("Test", "Plain"));
        assertEquals("a \"quoted\" word,\ttab\nline, back\\slash", Application.getString("Test", "Esc\"aped"));
        assertEquals("Hidden", Application.getString("Test", "Hidden"));
        assertEquals("Trailing", Application.getString("Test", "Trailing"));
    }
}
