/*
 * Checks the four dialog helpers of velbetor.lib on a bare activity, with a Velbetor_UI built for
 * 1280 x 1920. Each anonymous subclass supplies its content through getView. The content helper
 * builds that content as a message and an OK button that logs into clicks. shown finds a view by
 * its text and asserts it is visible, so content that exists but is hidden still fails. Each test
 * checks the window's size and placement, or the popup's width, and that clicking the found
 * buttons reaches their listeners in order.
 */
package velbetor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.pelbevex.R;

/** MyAlertDialog, MyDialog, MyPopupWindow and IosDialog: each shows its content and runs its buttons' listeners. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private Activity activity;
    private Velbetor_UI ui;
    /**
     * One click log per test instance; read as a string, it shows both that the listeners ran and
     * in what order.
     */
    private final List<String> clicks = new ArrayList<>();

    @Before
    public void screen() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The frame goes inside android.R.id.content, the view the popup test uses as its parent.
        activity.setContentView(new FrameLayout(activity));
        ui = new Velbetor_UI(activity, activity, 1280, 1920);
    }

    /** What a caller shows: a message and an OK button. */
    private View content(String message) {
        LinearLayout l = new LinearLayout(activity);
        TextView tv = new TextView(activity);
        tv.setText(message);
        l.addView(tv);
        Button ok = new Button(activity);
        ok.setText("OK");
        // Logs the message with OK, so a test can tell which dialog's button was pressed.
        ok.setOnClickListener(v -> clicks.add(message + " OK"));
        l.addView(ok);
        return l;
    }

    /** The view with this text under root; it must be shown. */
    private static View shown(View root, String text) {
        // Depth first, returning the first TextView (a Button is one) with exactly this text; a
        // hidden match fails the test at once instead of the search going on.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            assertTrue(text + " hidden", root.isShown());
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = shown(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void myAlertDialogShowsItsViewAtTheGivenSize() {
        // The width check shows 600 applied as given, without the scaling MyDialog and
        // MyPopupWindow apply below.
        MyAlertDialog d = new MyAlertDialog(activity, ui, 0, 600, 400, Gravity.BOTTOM, 0) {
            public View getView(Velbetor_UI u) {
                return content("Delete?");
            }
        };

        assertEquals(600, d.dlg.getWindow().getAttributes().width);
        assertEquals(Gravity.BOTTOM, d.dlg.getWindow().getAttributes().gravity);
        assertNotNull(shown(d.dlg.getWindow().getDecorView(), "Delete?"));
        // Found through the dialog's window, so the view from getView must have been attached
        // there.
        shown(d.dlg.getWindow().getDecorView(), "OK").performClick();
        assertEquals("[Delete? OK]", clicks.toString());
    }

    @Test
    public void myDialogTakesTheSizeOfItsBackground() {
        // Both size arguments are 0, and the window takes its size from the background drawable.
        MyDialog d = new MyDialog(activity, ui, R.drawable.apply_bg, 0, 0, Gravity.CENTER, 0) {
            public View getView(Velbetor_UI u) {
                return content("Format?");
            }
        };

        // apply_bg is 1000 x 120 at the design size
        assertEquals((int) (1000 * ui.scaleW), d.dlg.getWindow().getAttributes().width);
        // Scaled, then truncated to int, as with the width.
        assertEquals((int) (120 * ui.scaleH), d.dlg.getWindow().getAttributes().height);
        shown(d.dlg.getWindow().getDecorView(), "OK").performClick();
        assertEquals("[Format? OK]", clicks.toString());
    }

    @Test
    public void myPopupWindowShowsOverItsParent() {
        // Anchored to the content view, with 640 and 960 given before scaling.
        MyPopupWindow p = new MyPopupWindow(activity, ui, activity.findViewById(android.R.id.content), 640, 960) {
            public View getView(Velbetor_UI u) {
                return content("Rename");
            }
        };

        // Showing after construction alone, with no separate show call in the test.
        assertTrue(p.win.isShowing());
        // Scaled by scaleW, then truncated; for example, a scale of 0.5 gives 320.
        assertEquals((int) (640 * ui.scaleW), p.win.getWidth());
        shown(p.win.getContentView(), "OK").performClick();
        assertEquals("[Rename OK]", clicks.toString());
    }

    @Test
    public void iosConfirmAndAlertShowTheirTextsAndButtons() {
        // The title, the message, the background and placement, then the left text with its size,
        // the right text with its size, and the left and right listeners; here Cancel is left and
        // OK is right.
        AlertDialog confirm = IosDialog.confirm(ui, "Format", 20, "Erase the card?", 16, R.drawable.desc_bg, 0, 0,
                Gravity.CENTER, 0, "Cancel", 16, "OK", 16, v -> clicks.add("left"), v -> clicks.add("right"));
        View root = confirm.getWindow().getDecorView();
        assertNotNull(shown(root, "Format"));
        assertNotNull(shown(root, "Erase the card?"));
        // the button's look: the normal gradient (top 7B797B) at rest, the pressed one (top 636563) while pressed
        StateListDrawable look = (StateListDrawable) shown(root, "OK").getBackground();
        // With only the enabled state, the state list gives its normal gradient; adding pressed
        // gives the pressed one, and element 0 of getColors is the top colour.
        look.setState(new int[] {android.R.attr.state_enabled});
        assertEquals(Color.rgb(0x7B, 0x79, 0x7B), ((GradientDrawable) look.getCurrent()).getColors()[0]);
        look.setState(new int[] {android.R.attr.state_pressed, android.R.attr.state_enabled});
        assertEquals(Color.rgb(0x63, 0x65, 0x63), ((GradientDrawable) look.getCurrent()).getColors()[0]);
        // OK is clicked before Cancel, so right is logged before left.
        shown(root, "OK").performClick();
        shown(root, "Cancel").performClick();

        // With an empty title, the alert must still show its message and its one button.
        AlertDialog alert = IosDialog.alert(ui, "", 20, "Card full", 16, R.drawable.desc_bg, 0, 0,
                Gravity.CENTER, 0, "Close", 16, v -> clicks.add("close"));
        assertNotNull(shown(alert.getWindow().getDecorView(), "Card full"));
        shown(alert.getWindow().getDecorView(), "Close").performClick();

        // This order ties each listener to its own button across both dialogs.
        assertEquals("[right, left, close]", clicks.toString());
    }
}
