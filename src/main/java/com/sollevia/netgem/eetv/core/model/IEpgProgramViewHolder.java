/*
 * Wraps a program cell and its title view; bind takes the program, a nullable previous program,
 * and selected and live flags.
 */
package com.sollevia.netgem.eetv.core.model;

import android.support.annotation.Nullable;
import android.view.View;

public interface IEpgProgramViewHolder {
    View getView();
    View getTitle();
    void bind(Program program, @Nullable Program previousProgram, boolean isSelected, boolean isLive);
}
