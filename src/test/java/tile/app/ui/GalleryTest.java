package tile.app.ui;

import static org.junit.Assert.assertEquals;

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
        boolean hadFolder = folder.exists();
        String name = unique("tile") + ".png";
        File source = new File(System.getProperty("java.io.tmpdir"), name);
        File copy = new File(folder, name);
        try {
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", source);

            PicturePanel gallery = open("Gallery", PicturePanel.class);
            WebImageGallery images = find(gallery, WebImageGallery.class, g -> true);
            int before = images.getImages().size();
            clickLater(button(gallery, "Add Image"));
            Window dialog = windowWith(JFileChooser.class);
            JFileChooser chooser = find(dialog, JFileChooser.class, c -> true);
            edt(() -> chooser.setSelectedFiles(new File[]{source}));
            idle();
            click(button(dialog, "Open"));
            waitFor("the copy in Tile_Image", () -> copy.isFile() ? true : null);
            waitFor("the image in the gallery", () -> images.getImages().size() == before + 1 ? true : null);
            assertEquals("the image copied", 40, ImageIO.read(copy).getWidth());
            assertEquals("the new image is selected", 0, images.getSelectedIndex());

            PicturePanel again = open("Gallery", PicturePanel.class);
            WebImageGallery reopened = find(again, WebImageGallery.class, g -> true);
            int shown = reopened.getImages().size();
            assertEquals("the gallery shows the folder's images", folder.list((d, n) -> n.matches(".*\\.(png|gif|bmp|jpg|PNG|GIF|BMP|JPG)")).length, shown);
            edt(() -> reopened.setSelectedIndex(shown - 1));
            click(button(again, "Remove Image"));
            assertEquals(shown - 1, reopened.getImages().size());
        } finally {
            source.delete();
            copy.delete();
            if (!hadFolder) {
                folder.delete();
            }
        }
    }
}
