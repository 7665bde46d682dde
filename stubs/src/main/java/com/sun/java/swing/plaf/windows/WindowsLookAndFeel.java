/* Stand-in for the JDK's Windows look and feel, which JDKs on other systems lack: jide-oss's
 * StyledLabel (the single-cell configuration table's cells) asks whether the look and feel is
 * this class when it paints, and fails where the class is missing. It is never the look and feel
 * here. */
package com.sun.java.swing.plaf.windows;

import javax.swing.LookAndFeel;

public abstract class WindowsLookAndFeel extends LookAndFeel {

    /** @return whether mnemonics are hidden until Alt is pressed; they are shown */
    public static boolean isMnemonicHidden() {
        return false;
    }
}
