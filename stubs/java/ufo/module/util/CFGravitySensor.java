// Stand-in for the maker's tilt sensor helper (ufo.module), which no registry serves: only the
// types and members that MainActivity2 names.
package ufo.module.util;

/**
 * Tilt input that reports offsets within a range to its callback while registered; nothing here
 * registers one.
 */
public class CFGravitySensor {

    public interface GravitySensorCallback {
        void onSensorCallback(int x, int y, int range);
    }

    /** Stops reporting. */
    public void unregister() {
    }
}
