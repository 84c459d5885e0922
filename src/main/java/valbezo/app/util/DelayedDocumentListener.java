/*
 * Coalesces document events. Each event is stored and restarts a one-shot Swing timer, and only
 * when the delay passes with no new event is the last stored event handed to the delegate method
 * matching its type. For example, events at 0, 100 and 250 ms with the default delay reach the
 * delegate once, at 550 ms, as the third event; the earlier two are dropped.
 */
package valbezo.app.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Passes document events on to a delegate only after typing has paused, with the last event.
 */
public class DelayedDocumentListener implements DocumentListener {

    private final DocumentListener delegate;
    private final Timer timer;
    private DocumentEvent lastEvent;

    public DelayedDocumentListener(DocumentListener delegate) {
        // Default pause of 300 milliseconds.
        this(delegate, 300);
    }

    public DelayedDocumentListener(DocumentListener delegate, int delayMillis) {
        this.delegate = delegate;
        timer = new Timer(delayMillis, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                fireLastEvent();
            }
        });
        // Fires once per pause instead of every delay period.
        timer.setRepeats(false);
    }

    // fireLastEvent method used for handing the last coalesced event to the delegate
    private void fireLastEvent() {
        // The timer only starts from restart, so lastEvent is set by the time this runs.
        DocumentEvent e = lastEvent;
        if (e.getType() == DocumentEvent.EventType.INSERT) {
            delegate.insertUpdate(e);
        } else if (e.getType() == DocumentEvent.EventType.REMOVE) {
            delegate.removeUpdate(e);
        } else {
            delegate.changedUpdate(e);
        }
    }

    private void restart(DocumentEvent e) {
        lastEvent = e;
        // Restarting resets the countdown, so steady typing keeps postponing delivery.
        timer.restart();
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        restart(e);
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        restart(e);
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        restart(e);
    }
}
