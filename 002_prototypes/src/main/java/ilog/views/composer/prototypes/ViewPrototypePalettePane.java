/*
 * Palette pane that shows the prototypes of one library as a grid of frames in its own grapher
 * view and reports the chosen prototype to the palette. The constructor builds the grapher, a
 * group bag holding the library, and a browse-only selection interactor. Single clicks and
 * selection changes call selectPrototype, and double clicks call editPrototype. Frames exist only
 * while the pane is selected: select lays them out through autoArrange, which creates them via
 * addFrames, and deselect removes them.
 */
package ilog.views.composer.prototypes;

import ilog.views.IlvApplyObject;
import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvManager;
import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.event.ManagerSelectionChangedEvent;
import ilog.views.event.ManagerSelectionListener;
import ilog.views.interactor.IlvSelectInteractor;
import ilog.views.prototypes.IlvGroup;
import ilog.views.prototypes.IlvGroupBag;
import ilog.views.prototypes.IlvGroupFrame;
import ilog.views.prototypes.IlvPrototype;
import ilog.views.prototypes.IlvPrototypeLibrary;
import ilog.views.swing.IlvJScrollManagerView;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

class ViewPrototypePalettePane
    extends IlvJScrollManagerView
    implements PrototypePalettePane
{
    PrototypePalette _palette;
    IlvGroupBag _groupBag;
    /**
     * Gap left around the grid and between its cells.
     */
    final static int _margin = 10;

    ViewPrototypePalettePane(PrototypePalette palette, IlvPrototypeLibrary library) {
        _palette = palette;
        IlvGrapher grapher = new IlvGrapher();
        getView().setManager(grapher);
        _groupBag = new IlvGroupBag(grapher);
        _groupBag.addLibrary(library);
        IlvRect bbox = grapher.computeBBox(null);
        // The first transformer is a translation built from the origin of the grapher's bounding
        // box; autoArrange later replaces it with the identity.
        IlvTransformer t = new IlvTransformer(new IlvPoint(bbox.x, bbox.y));
        getView().setTransformer(t);
        getView().setAntialiasing(true);
        IlvSelectInteractor selectInteractor = new IlvSelectInteractor();
        // Moving, dragging, editing and multiple selection are all turned off, so items can only
        // be browsed and picked one at a time.
        selectInteractor.setMoveAllowed(false);
        selectInteractor.setDragAllowed(false);
        selectInteractor.setEditionAllowed(false);
        selectInteractor.setMultipleSelectionMode(false);

        getView().pushInteractor(selectInteractor);

        selectInteractor.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent me) {
                    // A double click calls editPrototype without checking what lies under the
                    // pointer. A single click looks up the object at the point and, when it is a
                    // PrototypeFrame, selects the prototype it frames.
                    if (me.getClickCount() == 2)
                        _palette.editPrototype();
                    else {
                        IlvGraphic g = grapher.getObject(new IlvPoint(me.getX(), me.getY()), getView());
                        if (g != null && g instanceof PrototypeFrame) {
                            IlvPrototype p= (IlvPrototype) ((PrototypeFrame) g).getGroup();
                            _palette.selectPrototype(p);
                        }
                    }
                }
            });

        grapher.addManagerSelectionListener(new ManagerSelectionListener() {
                public void selectionChanged(ManagerSelectionChangedEvent event) {
                    IlvPrototype proto = null;
                    // Passes on the first selected group that is a prototype, or null when there
                    // is none, so clearing the selection also clears the palette's choice.
                    Enumeration enumeration = _groupBag.getSelectedGroups();
                    while (enumeration.hasMoreElements()) {
                        IlvGroup group = (IlvGroup) enumeration.nextElement();
                        if ( (group instanceof IlvPrototype) &&
                            _groupBag.isSelected(group)) {
                            proto = (IlvPrototype) group;
                            break;
                        }
                    }
                    _palette.selectPrototype(proto);
                }});
    }

    public Component getPane()
    {
        return this;
    }

    public IlvPrototypeLibrary getLibrary()
    {
        // Returns the first library in the bag; the constructor adds one library.
        return (IlvPrototypeLibrary)_groupBag.getLibraries().nextElement();
    }

    public IlvGroupBag getGroupBag()
    {
        return _groupBag;
    }

    public void select()
    {
        autoArrange();
    }

    public void deselect()
    {
        _groupBag.deSelectAllGroups(true);
        removeFrames();
    }

    /**
     * Gives each prototype that has no frame a new PrototypeFrame sized from the given maxima and
     * adds it to the manager; prototypes that already have a frame keep it. Returns the bounding
     * box of the last prototype's frame, or null when the library has no prototypes.
     */
    public IlvRect addFrames(float maxWidth, float maxHeight)
    {
        IlvPrototypeLibrary  library = getLibrary();
        IlvGroupBag bag = getGroupBag();
        Enumeration enumeration = library.getPrototypes();
        IlvRect     bbox = null;
        while (enumeration.hasMoreElements()) {
            IlvPrototype proto = (IlvPrototype)enumeration.nextElement();
            IlvGroupFrame frame = proto.getGroupFrame();
            if (frame == null) {
                frame = new PrototypeFrame(proto, maxWidth, maxHeight);
                bag.getManager().addObject(frame,true);
            }
            bbox = frame.boundingBox(null);
        }
        return bbox;
    }

    public void removeFrames()
    {
        IlvPrototypeLibrary library = getLibrary();
        IlvGroupBag bag = getGroupBag();
        Enumeration enumeration = library.getPrototypes();
        while (enumeration.hasMoreElements()) {
            IlvPrototype  proto = (IlvPrototype)enumeration.nextElement();
            IlvGroupFrame frame = proto.getGroupFrame();
            if (frame != null) {
                bag.getManager().removeObject(frame,true);
            }
        }
    }

    /** Arrange the presentation of the prototypes in grid based on the
     *  maximum width and height. */
    public void autoArrange()
    {
        IlvPrototypeLibrary library = getLibrary();
        if (library == null)
            return;
        float maxWidth = 0;
        float maxHeight = 0;
        Enumeration enumeration = library.getPrototypes();
        // An empty library leaves the pane untouched, which also keeps addFrames from returning
        // null below.
        if (!enumeration.hasMoreElements())
            return;
        while (enumeration.hasMoreElements()) {
            IlvPrototype prototype = (IlvPrototype)enumeration.nextElement();
            IlvRect bbox = prototype.boundingBox(null, false);
            maxWidth = Math.max(maxWidth, bbox.width);
            maxHeight = Math.max(maxHeight, bbox.height);
        }
        IlvManagerView comp = getView();
        IlvManager manager = comp.getManager();
        Rectangle r = comp.getParent().getBounds();
        IlvRect   bbox = addFrames(maxWidth,maxHeight);
        // The cell size is taken from the frame box returned by addFrames rather than from the raw
        // prototype sizes.
        maxWidth = bbox.width;
        maxHeight = bbox.height;
        int cellWidth = (int)(maxWidth + _margin);
        // Columns fill the parent's width, with at least one: a 250-wide parent with 70-wide
        // frames gives cellWidth 80 and 3 columns, and a parent narrower than one cell still gets
        // 1 column.
        int columns = r.width/cellWidth;
        if (columns == 0) columns = 1;
        int line = 0;
        int column = 0;
        enumeration = library.getPrototypes();
        while (enumeration.hasMoreElements()) {
            IlvPrototype prototype = (IlvPrototype)enumeration.nextElement();
            IlvGroupFrame frame = prototype.getGroupFrame();
            final IlvRect frameBbox = frame.boundingBox(null);
            // Each frame is centred in its cell: with maxWidth 70, a 50-wide frame in column 1
            // gets x = 10 + 1 * 80 + 10 = 100.
            float x = _margin + column * (maxWidth + _margin) + 
                (maxWidth - frameBbox.width) / 2;
            float y = _margin + line * (maxHeight + _margin) +
                (maxHeight - frameBbox.height) / 2;
            // Each move goes through applyToObject with redraw off; the single reDraw at the end
            // repaints the whole grid.
            manager.applyToObject(frame, new IlvApplyObject() {
                    public void apply(IlvGraphic g, Object arg) {
                        g.move((IlvPoint)arg);
                    }}, new IlvPoint(x, y), false);
            column++;
            if (column >= columns) {
                column = 0;
                line++;
            }
        }
        // With the identity transformer, manager coordinates match view pixels, which the column
        // count above relies on.
        comp.setTransformer(new IlvTransformer());
        getView().getManager().reDraw();
    }

    public void setCursor(Cursor cursor) {
        super.setCursor(cursor);
    } 
}
