/*
 * Checks that the gallery screen copies images chosen in its file chooser into a Tile_Image folder
 * under the working directory, and shows them. It also checks that removing an image deletes only
 * that image's copy, and that a reopened gallery lists exactly the image files in the folder. Two
 * temporary PNGs of different widths are chosen together so each copy can be told apart. The
 * finally block deletes both sources and both copies, and removes the folder only when the test
 * created it.
 */
package tile.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;

import org.junit.Test;

import com.alee.extended.image.WebImageGallery;

public class GalleryTest extends AppTestSupport {

    @Test
    public void anImageChosenIsCopiedIntoTheGalleryAndCanBeRemoved() throws Exception {
        File folder = new File("Tile_Image");
        // The folder's earlier presence is recorded so that cleanup does not delete a folder that
        // was already there.
        boolean hadFolder = folder.exists();
        String name = unique("tile") + ".png";
        File source = new File(System.getProperty("java.io.tmpdir"), name);
        File copy = new File(folder, name);
        String other = unique("tile") + ".png";
        File otherSource = new File(System.getProperty("java.io.tmpdir"), other);
        File otherCopy = new File(folder, other);
        try {
            // The widths 40 and 20 differ so that reading the copy's width shows which source it
            // came from.
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", source);
            ImageIO.write(new BufferedImage(20, 30, BufferedImage.TYPE_INT_RGB), "png", otherSource);

            PicturePanel gallery = open("Gallery", PicturePanel.class);
            WebImageGallery images = find(gallery, WebImageGallery.class, g -> true);
            // Images already in the folder are counted first, so the checks work on differences
            // from this count.
            int before = images.getImages().size();
            clickLater(button(gallery, "Add Image"));
            Window dialog = windowWith(JFileChooser.class);
            JFileChooser chooser = find(dialog, JFileChooser.class, c -> true);
            edt(() -> chooser.setSelectedFiles(new File[]{source, otherSource}));
            // idle lets the chooser take in the selection before Open is pressed.
            idle();
            click(button(dialog, "Open"));
            waitFor("the copies in Tile_Image", () -> copy.isFile() && otherCopy.isFile() ? true : null);
            waitFor("the images in the gallery", () -> images.getImages().size() == before + 2 ? true : null);
            assertEquals("the image copied", 40, ImageIO.read(copy).getWidth());
            assertEquals("the new image is selected", 0, images.getSelectedIndex());
            edt(() -> images.setSelectedIndex(1)); // each image chosen goes first: the first chosen is second
            click(button(gallery, "Remove Image"));
            // Only the selected image leaves the gallery, one of the two just added.
            assertEquals(before + 1, images.getImages().size());
            assertFalse("the removed image's file goes", copy.exists());
            assertTrue("the other image's file stays", otherCopy.isFile());

            PicturePanel again = open("Gallery", PicturePanel.class);
            WebImageGallery reopened = find(again, WebImageGallery.class, g -> true);
            int shown = reopened.getImages().size();
            // The regular expression counts files ending in png, gif, bmp or jpg written all in
            // lower case or all in upper case, and the reopened gallery must show exactly that
            // many.
            assertEquals("the gallery shows the folder's images", folder.list((d, n) -> n.matches(".*\\.(png|gif|bmp|jpg|PNG|GIF|BMP|JPG)")).length, shown);
            assertEquals("the removed image does not come back", before + 1, shown);
        } finally {
            source.delete();
            copy.delete();
            otherSource.delete();
            otherCopy.delete();
            if (!hadFolder) {
                // File.delete removes a directory only when it is empty, so this fails quietly if
                // other files remain.
                folder.delete();
            }
        }
    }
}
