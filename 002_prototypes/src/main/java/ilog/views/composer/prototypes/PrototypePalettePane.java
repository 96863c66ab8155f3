/*
 * Interface each palette tab implements, exposing its Swing component, library and group bag, plus
 * the selection, frame, layout and cursor hooks the palette calls.
 */
package ilog.views.composer.prototypes;

import ilog.views.prototypes.IlvGroupBag;
import ilog.views.prototypes.IlvPrototypeLibrary;

import java.awt.Component;
import java.awt.Cursor;

interface PrototypePalettePane {
    Component getPane();
    IlvPrototypeLibrary getLibrary();
    IlvGroupBag getGroupBag();
    void select();
    void deselect();
    void removeFrames();
    void autoArrange();
    void setCursor(Cursor cursor);
}
