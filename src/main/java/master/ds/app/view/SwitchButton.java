/*
 * A Switch that reports each change of its checked state, with the new state, to one
 * SwitchListener.
 */
package master.ds.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/** A switch that tells its listener which way it was turned */
public class SwitchButton extends Switch {

    public interface SwitchListener {
        void onSwitched(boolean on);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwitchListener(SwitchListener listener) {
        // Replaces any earlier checked-change listener. A change is reported every time, including
        // changes made from code.
        setOnCheckedChangeListener((button, on) -> listener.onSwitched(on));
    }
}
