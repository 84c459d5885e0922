/*
 * Puts a header above the content: the header paints a vertical gradient from a brighter theme
 * colour down to the theme colour, then a solid darker band n pixels tall at its foot, behind the
 * icon-and-title label.
 */
package valbezo.sf.component.panel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import valbezo.app.util.ToolProperties;

/**
 * Panel with a title bar (icon and bold title on a gradient of the theme
 * colour, with a darker shade of width n at its foot) above the content.
 */
public class TitlePanel extends JPanel {

    public TitlePanel(String title, Color theme, Component content, int n, String iconResourcePath) {
        super(new BorderLayout());
        setOpaque(false);

        JLabel titleLabel = new JLabel(title, new ImageIcon(getClass().getResource(iconResourcePath)), JLabel.LEFT);
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD, 14f));
        titleLabel.setForeground(ToolProperties.COMPONENT_FOREGROUND);
        titleLabel.setIconTextGap(8);

        JPanel header = new JPanel(new BorderLayout()) {
            @Override
            protected void paintComponent(Graphics g) {
                // Paints on a copy so paint and colour changes stay out of the Graphics shared
                // with child painting.
                Graphics2D g2 = (Graphics2D) g.create();
                // With height 40 and n 4, the gradient covers rows 0 to 35 and the dark band rows
                // 36 to 39.
                int shadeTop = getHeight() - n;
                g2.setPaint(new GradientPaint(0, 0, theme.brighter(), 0, shadeTop, theme));
                g2.fillRect(0, 0, getWidth(), shadeTop);
                g2.setColor(theme.darker());
                g2.fillRect(0, shadeTop, getWidth(), n);
                g2.dispose();
            }
        };
        // A bottom inset of 2n+2 keeps the label n+2 pixels above the dark band.
        header.setBorder(BorderFactory.createEmptyBorder(n + 2, n + 6, 2 * n + 2, n));
        header.add(titleLabel);

        add(header, BorderLayout.NORTH);
        add(content, BorderLayout.CENTER);
    }
}
