// Stand-in for cl.jesualex.stooltip (sTooltip), a library no registry here serves: where a Tooltip sits.
package cl.jesualex.stooltip;

public enum Position {
    TOP, BOTTOM, START, END
}
