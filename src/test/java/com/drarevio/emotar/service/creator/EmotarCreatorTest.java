/*
 * Checks how EmotarCreator derives candidate bodies from an avatar. The avatar's own body is kept
 * as the original, and successive getNextBody calls return a fixed sequence with null in some
 * slots. A body whose collection holds no other pinned bodies yields no candidates. The body
 * helper writes an .emt file named after the expression into the app's files directory, then
 * builds and pins a Body from it.
 */
package com.drarevio.emotar.service.creator;

import android.net.Uri;

import com.drarevio.emotar.data.model.Avatar;
import com.drarevio.emotar.data.model.Body;
import com.drarevio.emotar.data.model.DesignCollection;
import com.htc.studio.facereconstruction.FaceReconstruction;
import com.parse.ParseTestUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EmotarCreatorTest {
  @After public void tearDown() {
    ParseTestUtils.tearDown();
  }

  /** A pinned body whose model file holds the expression name. */
  private static Body body(DesignCollection collection, String expression) throws Exception {
    // Name and content both come from the expression: for example, "laugh" gives laugh.emt holding
    // "laugh\n".
    File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), expression + ".emt");
    FileUtils.writeStringToFile(file, expression + "\n");
    Body body = Body.createFromLocalUri(Uri.fromFile(file), collection);
    // Pinned so the body is in the local datastore before setupCandidateBodies runs.
    body.pin();
    return body;
  }

  @Test public void candidatesAreTheOriginalThenOnePerCategory() throws Exception {
    DesignCollection collection = DesignCollection.createFromLocalUri(Uri.parse("file:///c.info"));
    Body original = body(collection, "cry");
    Body happy = body(collection, "laugh");
    Body angry = body(collection, "angry");
    Body other = body(DesignCollection.createFromLocalUri(Uri.parse("file:///d.info")), "smile");
    Avatar avatar = new Avatar();
    avatar.setBody(original);
    avatar.setDesignCollection(collection);
    // Only the FaceReconstruction argument is non-null here.
    EmotarCreator creator = new EmotarCreator(null, null, new FaceReconstruction(), null);

    creator.setupCandidateBodies(avatar);
    // Four calls give laugh, null, angry, null. The original, cry, does not reappear among the
    // candidates.
    assertEquals(Arrays.asList(happy, null, angry, null), Arrays.asList(creator.getNextBody(),
        creator.getNextBody(), creator.getNextBody(), creator.getNextBody()));
    assertSame(original, creator.getOriginalBody());

    // a body outside the collection is the only one
    avatar.setBody(other);
    // Running setup again with the body from collection d, which has no other pinned body,
    // replaces the earlier candidates with none at all.
    creator.setupCandidateBodies(avatar);
    assertSame(other, creator.getOriginalBody());
    assertNull(creator.getNextBody());

    // a body made apart from the same model file is the same one in a hashed set
    assertTrue(new HashSet<>(Arrays.asList(original))
        .contains(Body.createFromLocalUri(original.getModelUri(), collection)));
  }
}
