/*
 * Holder with one public Program field; it stays null until a caller assigns it.
 */
package com.sollevia.netgem.eetv.greenrobotevent;

import com.sollevia.netgem.eetv.core.model.Program;

public class ReminderProgramEvent {

    public Program program;

}
