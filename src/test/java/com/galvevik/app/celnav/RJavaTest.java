/*
 * Compares the resource ids in the committed R.java with those in the R.java generated under
 * target/aapt-r, reading both files as text with one regular expression. An id found in only one
 * file fails the test, and the message lists both differences.
 */
package com.galvevik.app.celnav;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import org.junit.Test;

import static org.junit.Assert.assertTrue;

/** The packaged resources give exactly the ids of the committed R.java (aapt's own is in target/aapt-r). */
public class RJavaTest
{
    /**
     * Group 1 is a nested class name such as id; groups 2 and 3 are an int constant's name and its
     * hex value.
     */
    private static final Pattern ENTRY =
        Pattern.compile("static final class (\\w+)|static final int (\\w+)\\s*=\\s*(0x\\p{XDigit}+)");

    /** "type.name=value" for each id in an R.java. */
    private static Set<String> ids(Path file) throws IOException
    {
        Set<String> ids = new TreeSet<>();
        // Matches come in file order, so each constant takes the last class seen before it; a
        // constant before any class would get the prefix null.
        String type = null;
        Matcher m = ENTRY.matcher(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        while (m.find())
        {
            if (null != m.group(1))
                type = m.group(1);
            else
                ids.add(type + "." + m.group(2) + "=" + m.group(3));
        }
        return ids;
    }

    @Test
    public void aaptIdsMatchCommittedR() throws IOException
    {
        Path generated;
        try (Stream<Path> files = Files.walk(Paths.get("target/aapt-r")))
        {
            // Path.endsWith compares whole name elements, so only a file named exactly R.java
            // matches; get() throws if there is none.
            generated = files.filter(p -> p.endsWith("R.java")).findFirst().get();
        }
        Set<String> committed = ids(Paths.get("src/main/java/com/galvevik/app/celnav/R.java"));
        Set<String> packaged = ids(generated);
        Set<String> onlyCommitted = new TreeSet<>(committed);
        // Removing each set from a copy of the other leaves the ids found on only one side.
        onlyCommitted.removeAll(packaged);
        packaged.removeAll(committed);
        assertTrue("only in R.java: " + onlyCommitted + "; only from aapt: " + packaged,
            onlyCommitted.isEmpty() && packaged.isEmpty());
    }
}
