/*
 * Checks the model name filters: each accepts its own extension and rejects another, and
 * NonExistentFileOnly tests a name against a directory.
 */
package com.drarevio.emotar.service.models.transform;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class FiltersTest {
  @Test public void passModelFilesByExtensionAndMissingFiles() throws Exception {
    File file = File.createTempFile("model", ".exp");
    String dir = file.getParent();
    // NonExistentFileOnly with false gives false for the existing temp file and true for a name
    // with ".new" appended. With true, it gives true for the existing file.
    assertEquals(Arrays.asList(true, false, true, false, true, false, true, false, false, true, true),
        Arrays.asList(new HairModelOnly().call("short.hair"), new HairModelOnly().call("short.jpg"),
            new DesignCollectionOnly().call("basic.info"), new DesignCollectionOnly().call("basic.jpg"),
            new BodyModelOnly().call("smile.emt"), new BodyModelOnly().call("smile.png"),
            new ExpressionModelOnly().call("blink.exp"), new ExpressionModelOnly().call("blink.emt"),
            new NonExistentFileOnly(dir, false).call(file.getName()),
            new NonExistentFileOnly(dir, true).call(file.getName()),
            new NonExistentFileOnly(dir, false).call(file.getName() + ".new")));
    file.delete();
  }
}
