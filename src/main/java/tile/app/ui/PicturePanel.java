/*
 * Shows the images from a Tile_Image folder in the working directory in a gallery, with buttons to
 * add and remove images. When built, it loads the folder's image files into the gallery and keeps
 * a parallel list of those files, so a gallery index can be turned back into a file. Add decodes
 * each chosen image and writes a copy into the folder, putting new ones at the front of both the
 * gallery and the list. Remove deletes the selected image's file when one is tracked and takes the
 * image out of the gallery.
 */
package tile.app.ui;

import com.alee.extended.image.GalleryTransferHandler;
import com.alee.extended.image.WebImageGallery;
import com.alee.laf.button.WebButton;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.toolbar.ToolbarStyle;
import com.alee.laf.toolbar.WebToolBar;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import valbezo.app.util.GlobalUse;

public class PicturePanel extends JPanel {

    /**
     * Matching is case-sensitive, so only these exact spellings count; a name ending in ".Jpg" is
     * rejected.
     */
    private String EXTENSIONS[] = new String[]{
        "gif", "png", "bmp", "JPG", "jpg", "GIF", "PNG", "BMP"
    };

    private FilenameFilter IMAGE_FILTER = new FilenameFilter() {
        public boolean accept(final File dir, final String name) {
            for (final String ext : EXTENSIONS) {
                // Requiring the dot stops a name such as "xgif" from matching.
                if (name.endsWith("." + ext)) {
                    return (true);
                }
            }
            return (false);
        }
    };

    public PicturePanel() {
        initComponents();
        defaultSettings();
    }

    private void initComponents() {
        // Gives the panel a 400 by 300 starting size; defaultSettings later replaces this layout
        // with a BorderLayout.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 400, Short.MAX_VALUE));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 300, Short.MAX_VALUE));
    }

    private void defaultSettings() {
        WebPanel imagegalleryPanel = new WebPanel();
        imagegalleryPanel.setLayout(new BorderLayout());

        final WebToolBar wigToolBar = new WebToolBar(SwingConstants.HORIZONTAL);
        wigToolBar.setFloatable(false);
        wigToolBar.setToolbarStyle(ToolbarStyle.standalone);
        imagegalleryPanel.add(wigToolBar, BorderLayout.NORTH);

        // Creating new gallery component
        final WebImageGallery wig = new WebImageGallery();

        String IMAGE_DIRECTORY = "Tile_Image";
        // A relative path, so it resolves against the process's working directory.
        File dir = new File(IMAGE_DIRECTORY);
        wig.setImageLength(350);
        // Lets images be dropped onto the gallery.
        wig.setTransferHandler(new GalleryTransferHandler(wig));
        final List<File> files = new ArrayList<>(); // the file in the image directory of each image, in the gallery's order

        // Load the existing images from the image directory
        int row = 0;
        if (dir.isDirectory()) { // make sure it's a directory
            // Each image goes in at the next index and its file is appended, so gallery positions
            // and list positions stay equal.
            for (final File f : dir.listFiles(IMAGE_FILTER)) {
                try {
                    URL logoImage = f.toURI().toURL();
                    wig.addImage(row++, new ImageIcon(logoImage, f.getAbsolutePath()));
                    files.add(f);
                } catch (final MalformedURLException e) {
                }

            }
        }

        // Adding gallery component to the frame
        imagegalleryPanel.add(wig.getView(true), BorderLayout.CENTER);

        // This code construct button addition action
        final WebButton add = GlobalUse.toolButton("add.png");
        add.setText("Add Image");
        add.addActionListener(new ActionListener() {
            // Created on first use and then kept, so later clicks reuse the same chooser and it
            // opens in its last folder.
            private JFileChooser fileChooser = null;

            public void actionPerformed(final ActionEvent e) {

                if (fileChooser == null) {
                    fileChooser = new JFileChooser();
                    fileChooser.setDialogTitle("Choose an image to add");
                    fileChooser.setMultiSelectionEnabled(true);
                    fileChooser.setAcceptAllFileFilterUsed(false);
                }

                if (fileChooser.showOpenDialog(TilesAppHomeFrame.STOCK_HOME_FRAME) == JFileChooser.APPROVE_OPTION) {
                    for (final File f : fileChooser.getSelectedFiles()) {
                        // An I/O error on one file skips only that file and moves on to the next.
                        try {
                            String fileExt = null;
                            // The first matching extension becomes the ImageIO format name used to
                            // write the copy.
                            for (final String ext : EXTENSIONS) {
                                if (f.getName().endsWith("." + ext)) {
                                    fileExt = ext;
                                    break;
                                }
                            }
                            if (fileExt != null) {
                                // The copy is decoded and written again in that format rather than
                                // copied byte for byte.
                                BufferedImage img = ImageIO.read(f);
                                if (img == null) {
                                    continue; // no installed reader can decode this file
                                }
                                File file = new File(IMAGE_DIRECTORY + "/" + f.getName());
                                file.getParentFile().mkdirs(); // the folder is absent until the first image
                                if (file.exists()) {
                                    int option = JOptionPane.showConfirmDialog(TilesAppHomeFrame.STOCK_HOME_FRAME,
                                            "Do you want to overrite " + f.getName() + " file?.",
                                            "File Exists",
                                            JOptionPane.YES_NO_OPTION,
                                            JOptionPane.QUESTION_MESSAGE, GlobalUse.getIcon("help.png"));
                                    // Overwriting leaves the gallery unchanged, since this file
                                    // already has an entry there.
                                    if (option == JOptionPane.YES_OPTION) {
                                        // save the image in image directory with same filename.
                                        ImageIO.write(img, fileExt, file);
                                    }
                                } else {
                                    // save the image in image directory with same filename.
                                    ImageIO.write(img, fileExt, file);
                                    // Inserting at index 0 in both the gallery and files keeps
                                    // their positions in step.
                                    wig.addImage(0, new ImageIcon(file.getAbsolutePath()));
                                    files.add(0, file);
                                }
                            }
                        } catch (final IOException e2) {
                        }
                    }

                    // This runs after any approved dialog, even one that added nothing, and
                    // selects the first image.
                    wig.setSelectedIndex(0);
                }
            }
        });
        wigToolBar.add(new JLabel(" "));
        wigToolBar.add(add);
        wigToolBar.add(new JLabel(" "));

        // This code construct button removal action
        final WebButton remove = GlobalUse.toolButton("remove.png");
        remove.setText("Remove Image");
        remove.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                int index = wig.getSelectedIndex();
                if (index >= 0 && index < files.size()) { // images dropped on the gallery come last and have no file there
                    // Removes the list entry and deletes that file from disk in one step, so the
                    // list stays aligned with the gallery.
                    files.remove(index).delete();
                }
                // The gallery entry is removed even when no file is tracked for it.
                wig.removeImage(index);
            }
        });
        wigToolBar.add(remove);

        // The gallery panel replaces the GroupLayout set in initComponents and fills the whole
        // panel.
        setLayout(new BorderLayout());
        add(imagegalleryPanel);
        repaint();
    }
}
