/*
 * Horizontal two-thumb slider whose lower thumb is the model value and whose upper thumb is value
 * plus extent. Every move goes through setRangeProperties or setExtent, so one model drives both
 * thumbs. The private UI lays out a second thumb rectangle beside the inherited one. It paints
 * that thumb by briefly swapping it into thumbRect, and clips the progress bar to the span between
 * the thumbs. Its mouse listener picks a thumb on press and routes drags to setValue or
 * setUpperValue.
 */
package valbezo.app.component;

import com.alee.laf.slider.WebSlider;
import com.alee.laf.slider.WebSliderUI;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;

import javax.swing.JComponent;
import javax.swing.JSlider;

/**
 * Horizontal WebSlider with two thumbs: getValue() is the lower bound and
 * getUpperValue() the upper bound (value + extent of the model), so a
 * ChangeEvent fires when either thumb moves.
 */
public class RangeSlider extends WebSlider {

    public RangeSlider() {
        // Minimum 0, maximum 100 and value 0. The extent starts at 0, so both thumbs begin
        // together at 0.
        super(0, 100, 0);
    }

    @Override
    public void updateUI() {
        // Keeps an existing RangeSliderUI when the look and feel is refreshed. Otherwise, such as
        // on the first call, it installs a new one so the second thumb is never lost.
        setUI(getUI() instanceof RangeSliderUI ? getUI() : new RangeSliderUI(this));
    }

    // setValue method used for moving the lower thumb; the upper one stays
    @Override
    public void setValue(int value) {
        int upper = getUpperValue();
        // The lower value is clamped to [minimum, upper], and the extent is recomputed so the
        // upper bound stays put. For example, with value 30 and upper 70, setValue(90) gives lower
        // 70 and extent 0, so the thumbs meet at 70.
        int lower = Math.max(getMinimum(), Math.min(value, upper));
        // Passing the current adjusting flag lets a drag keep getValueIsAdjusting true while value
        // and extent change in one call.
        getModel().setRangeProperties(lower, upper - lower, getMinimum(), getMaximum(), getValueIsAdjusting());
    }

    public int getUpperValue() {
        return getValue() + getExtent();
    }

    // setUpperValue method used for moving the upper thumb (kept within lower value and maximum)
    public void setUpperValue(int value) {
        // The extent never goes negative. With lower 30, setUpperValue(10) gives extent 0, so the
        // upper thumb sits on the lower one.
        setExtent(Math.max(0, value - getValue()));
    }

    // RangeSliderUI paints the second thumb and lets the mouse drag the nearer thumb
    private static class RangeSliderUI extends WebSliderUI {

        private final Rectangle upperThumbRect = new Rectangle();

        RangeSliderUI(RangeSlider slider) {
            super(slider);
        }

        @Override
        protected void calculateThumbLocation() {
            super.calculateThumbLocation();
            int upper = ((RangeSlider) slider).getUpperValue();
            // The second thumb has the same size and y position as the first and is centred on the
            // x position of the upper value.
            upperThumbRect.setBounds(xPositionForValue(upper) - thumbRect.width / 2, thumbRect.y, thumbRect.width, thumbRect.height);
        }

        @Override
        public void paint(Graphics g, JComponent c) {
            super.paint(g, c);
            Rectangle lower = new Rectangle(thumbRect);
            // paintThumb draws at thumbRect only, so the upper rectangle is swapped in and the
            // lower one is restored at once, because hit tests and layout read thumbRect.
            thumbRect.setBounds(upperThumbRect);
            paintThumb(g);
            thumbRect.setBounds(lower);
        }

        // progress is drawn between the two thumbs
        @Override
        protected Shape getProgressShape() {
            Rectangle lower = new Rectangle(thumbRect);
            // With the upper thumb in thumbRect, the inherited shape runs from the track start to
            // the upper thumb.
            thumbRect.setBounds(upperThumbRect);
            Area progress = new Area(super.getProgressShape());
            thumbRect.setBounds(lower);
            // Cutting away everything left of the lower thumb's centre leaves only the range. For
            // example, centres at 40 and 120 pixels give progress from 40 to 120.
            progress.intersect(new Area(new Rectangle((int) lower.getCenterX(), 0, slider.getWidth(), slider.getHeight())));
            return progress;
        }

        @Override
        protected TrackListener createTrackListener(JSlider slider) {
            return new TrackListener() {
                private boolean upperThumb;
                private int pressX = -1; // press on overlapping thumbs: the drag direction picks one

                @Override
                public void mousePressed(MouseEvent e) {
                    if (!slider.isEnabled()) {
                        return;
                    }
                    int x = e.getX();
                    boolean overlap = thumbRect.x == upperThumbRect.x;
                    // When the thumbs coincide, a press right of their centre takes the upper one.
                    // Otherwise the nearer centre wins, and an equal distance goes to the lower
                    // thumb.
                    upperThumb = overlap ? x > thumbRect.getCenterX()
                            : Math.abs(x - upperThumbRect.getCenterX()) < Math.abs(x - thumbRect.getCenterX());
                    // A press inside coinciding thumbs is remembered and does not move anything;
                    // the first drag then chooses the thumb.
                    pressX = overlap && thumbRect.contains(e.getPoint()) ? x : -1;
                    slider.requestFocusInWindow();
                    // The adjusting flag stays set until release, so listeners can tell drag steps
                    // from the final value.
                    slider.setValueIsAdjusting(true);
                    if (pressX < 0) {
                        moveThumb(e);
                    }
                }

                @Override
                public void mouseDragged(MouseEvent e) {
                    if (!slider.isEnabled()) {
                        return;
                    }
                    if (pressX >= 0) {
                        // Dragging right picks the upper thumb, while left or no movement picks
                        // the lower. Resetting pressX fixes that choice for the rest of the drag.
                        upperThumb = e.getX() > pressX;
                        pressX = -1;
                    }
                    moveThumb(e);
                }

                @Override
                public void mouseReleased(MouseEvent e) {
                    slider.setValueIsAdjusting(false);
                }

                private void moveThumb(MouseEvent e) {
                    // Out-of-range pixels are bounded by the clamping in setValue and
                    // setUpperValue.
                    int value = valueForXPosition(e.getX());
                    if (upperThumb) {
                        ((RangeSlider) slider).setUpperValue(value);
                    } else {
                        slider.setValue(value);
                    }
                }
            };
        }
    }
}
