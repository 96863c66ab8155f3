/*
 * Decides where a link should meet the drawn outline of its end node, and stores which nodes and
 * graphers ask for this clipping as named properties. The public getConnectionPoint first checks
 * the node's flags, then records the graph model's reference transformer and coordinates mode in
 * two fields. It then dispatches on the node's graphic class to a private helper. Each helper
 * gathers the points where the line from point1 toward nextPoint crosses that outline, and
 * IlvClippingUtil.BestClipPointOnRay picks one of them. The spline and poly-point helpers read the
 * two recorded fields, so they only give sensible results when called from inside that public
 * method.
 */
package ilog.views.composer.graphlayout.parameters;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicUtil;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.graphic.IlvArc;
import ilog.views.graphic.IlvEllipse;
import ilog.views.graphic.IlvGeneralPath;
import ilog.views.graphic.IlvPolyPoints;
import ilog.views.graphic.IlvPolygon;
import ilog.views.graphic.IlvRectangle;
import ilog.views.graphic.IlvSpline;
import ilog.views.graphlayout.IlvGraphLayout;
import ilog.views.graphlayout.IlvGraphModel;
import ilog.views.graphlayout.IlvGrapherAdapter;
import ilog.views.graphlayout.IlvLinkClipInterface;
import ilog.views.graphlayout.IlvShapePathInterface;
import ilog.views.io.IlvSingleValueNamedProperty;
import ilog.views.linkconnector.IlvClippingUtil;
import ilog.views.linkconnector.IlvShapePath;

import java.awt.geom.PathIterator;
import java.util.Vector;

/**
 * The provider for the link clipping feature.
 *
 */
public final class IlvLinkClipProvider
    extends IlvProvider
    implements IlvLinkClipInterface
{
    // Private ------------------------------------------------------------

    private static String LINK_CLIP_ENABLED_PROP_NAME =
        "_Composer_linkClip_enabled";
    /**
     * Name of the per-node property; its mere presence marks the node as needing clipping,
     * whatever value it holds.
     */
    private static String LINK_CLIP_PROP_NAME =
        "_Composer_linkClip";
    /**
     * Name of the grapher property, with inverted meaning: its absence means every node is
     * clipped, and it is stored (with value false) only to turn that off.
     */
    private static String CLIP_ALL_PROP_NAME =
        "_Composer_linkClipAll";

    // ==================================================================
    // Attributes
    // ==================================================================

    private IlvTransformer _referenceTransformer;
    /**
     * Both fields are written by the public getConnectionPoint and read by the spline and
     * poly-point helpers; _coordMode starts at 0 and is updated only when the model is an
     * IlvGrapherAdapter, while the transformer is reset to null for other models.
     */
    private int _coordMode = 0;

    // ==================================================================
    // Constructors
    // ==================================================================

    /**
     * Constructs an IlvLinkClipProvider.
     * @param panelSet the parent IlvLayoutPanelSet
     */
    public IlvLinkClipProvider(IlvLayoutPanelSet panelSet)
    {
        super(panelSet);
    }

    /**
     * Returns <code>true</code> if this link clip provider is used to compute
     * links connection points in the specified graph layout.
     * @param layout the graph layout
     * @return <code>true</code> if this link clip provider is used to compute
     * links connection points in the specified graph layout;
     * <code>false</code> otherwise
     */
    public boolean isEnabled(IlvGraphLayout layout)
    {
        // Identity test: another clip interface installed on the layout, even an equal one, counts
        // as not enabled.
        return (layout.getLinkClipInterface() == this);
    }

    /**
     * Sets whether to use this link clip provider to compute links connection
     * points in the inspected layout.
     * @param layout the graph layout
     * @param flag if true, use this link clip provider to compute links
     * connection points in the inspected layout; does not use it otherwise
     */
    public void setEnabled(IlvGraphLayout layout, boolean flag)
    {
        // Each branch writes only when the state would change; disabling clears the layout's clip
        // interface only if it is this provider, so a different interface set by other code is
        // left in place.
        if (flag) {
            if (layout.getLinkClipInterface() != this) {
                layout.setLinkClipInterface(this);
            }
        } else {
            if (layout.getLinkClipInterface() == this) {
                layout.setLinkClipInterface(null);
            }
        }
    }

    /**
     * Returns the name of the property for checking if the link clip provider
     * is used to compute links connection points in a layout.
     * @param layoutCode the layout code
     * @return the name of the property for checking if the link clip provider
     * is used to compute links connection points in the layout whose code is
     * <code>layoutCode</code>
     */
    protected String getEnabledPropertyName(String layoutCode)
    {
        // Appends the layout code after a '$', so a code "abc" gives
        // "_Composer_linkClip_enabled$abc" and each layout kind gets its own property name.
        return LINK_CLIP_ENABLED_PROP_NAME + "$"
            + layoutCode;
    }

    /**
     * Sets whether all the nodes of the specified layout require to clip the
     * links that ends in one of them, except the nodes for which the link
     * clipping feature is deactivated.
     * @param layout the graph layout
     * @param flag if <code>true</code>, all the nodes of the inspected layout
     * require to clip the links that ends in one of them
     */
    public void setNeedsClippingAllNodes(IlvGraphLayout layout, boolean flag)
    {
        IlvGrapher grapher = layout.getGrapher();
        if (grapher == null) {
            return;
        }
        // The property is only tested for presence; its stored value is never read back.
        IlvSingleValueNamedProperty clipAllProp =
            (IlvSingleValueNamedProperty)
            grapher.getNamedProperty(CLIP_ALL_PROP_NAME);
        // Turning clip-all on removes the marker, since absence means on; parameters are marked
        // out of date before the change and only when the stored state actually flips.
        if (flag) {
            if (clipAllProp != null) {
                setParametersOutOfDate(_panelSet
                                       .getLayoutDescriptionSetOfGrapher(grapher));
                grapher.removeNamedProperty(CLIP_ALL_PROP_NAME);
            }
        } else {
            // Turning clip-all off stores a marker with value false; a second call with false
            // finds it already present and does nothing.
            if (clipAllProp == null) {
                setParametersOutOfDate(_panelSet
                                       .getLayoutDescriptionSetOfGrapher(grapher));
                grapher.setNamedProperty(new IlvSingleValueNamedProperty(CLIP_ALL_PROP_NAME,
                                                                         false));
            }
        }
    }

    /**
     * Returns <code>true</code> if all the nodes of the specified layout
     * requires to clip the links that ends in one of them, except for the
     * nodes in which the link clipping feature has been deactivated.
     * @param layout the graph layout
     * @return <code>true</code> if all nodes except the ones for which the
     * link clipping feature has been deactivated require to clip the links
     * that ends in one of them
     */
    public boolean needsClippingAllNodes(IlvGraphLayout layout)
    {
        IlvGrapher grapher = layout.getGrapher();
        if (grapher == null) {
            return false;
        }
        IlvSingleValueNamedProperty clipAllProp =
            (IlvSingleValueNamedProperty)
            grapher.getNamedProperty(CLIP_ALL_PROP_NAME);
        // With no marker this returns true, so a grapher that was never configured clips every
        // node by default.
        return (clipAllProp == null);
    }

    /**
     * Sets whether the inspected graphic requires to clip the links that ends
     * in it.
     * @param obj the node
     * @param flag if <code>true</code>, the inspected graphic requires to
     * clip the links that ends in it
     */
    public void setNeedsClipping(IlvGraphic obj, boolean flag)
    {
        // Graphics that the panel set does not report as inspected nodes are ignored, so no
        // property is written on them.
        if (!_panelSet.isInspectedNode(obj)) {
            return;
        }
        IlvSingleValueNamedProperty linkClipProp =
            (IlvSingleValueNamedProperty)
            obj.getNamedProperty(LINK_CLIP_PROP_NAME);
        if (flag) {
            // Adds the marker only if absent, so repeated calls with true neither duplicate it nor
            // mark parameters out of date again.
            if (linkClipProp == null) {
                setParametersOutOfDate(_panelSet
                                       .getLayoutDescriptionSetOfNodeOrLink(obj));
                obj.setNamedProperty(new IlvSingleValueNamedProperty(LINK_CLIP_PROP_NAME,
                                                                     true));
            }
        } else {
            if (linkClipProp != null) {
                setParametersOutOfDate(_panelSet
                                       .getLayoutDescriptionSetOfNodeOrLink(obj));
                obj.removeNamedProperty(LINK_CLIP_PROP_NAME);
            }
        }
    }

    /**
     * Returns <code>true</code> if the inspected graphic requires to clip the
     * links that ends in it.
     * @param obj the node
     * @return <code>true</code> if the inspected graphic requires to clip the
     * links that ends in it
     */
    public boolean needsClipping(IlvGraphic obj)
    {
        if (!_panelSet.isInspectedNode(obj)) {
            return false;
        }
        // When the node's layout clips all nodes this returns true before the per-node marker is
        // looked at, so clearing a single node's marker has no effect while clip-all is on.
        if (needsClippingAllNodes(_panelSet.getLayoutOfNodeOrLink(obj))) {
            return true;
        }
        IlvSingleValueNamedProperty linkClipProp =
            (IlvSingleValueNamedProperty)
            obj.getNamedProperty(LINK_CLIP_PROP_NAME);
        return (linkClipProp != null);
    }

    /**
     * Returns the point that corresponds to the intersection of a
     * given link from a point belonging to its node representation
     * to an exterior point. If the node does not require clipping,
     * point1 is returned unchanged.
     * @param graphModel the graph model
     * @param node the ending node
     * @param nodeBBox the node's bounding box
     * @param link the link
     * @param point1 the point belonging to the node representation
     * @param nextPoint a point outside of the node's bounding box,
     *                  not necessarily outside of the node itself
     * @param inverse not used in this implementation
     */
    public IlvPoint getConnectionPoint(IlvGraphModel graphModel,
                                       Object node,
                                       IlvRect nodeBBox,
                                       Object link,
                                       IlvPoint point1,
                                       IlvPoint nextPoint,
                                       boolean inverse)
    {
        if (!needsClipping((IlvGraphic) node)) {
            return point1;
        }
        // rect is the node's box as the model reports it, and nodeBBox is the box the layout
        // passes in; several helpers build a transformer from rect to nodeBBox so the shape's
        // geometry is scaled into the layout's box.
        IlvRect rect = graphModel.boundingBox(node);
        // These values must be recorded before any helper runs, because the shape-path calls below
        // and the spline and poly-point helpers read them.
        if (graphModel instanceof IlvGrapherAdapter) {
            _referenceTransformer =
                ((IlvGrapherAdapter) graphModel).getReferenceTransformer();
            _coordMode =
                ((IlvGrapherAdapter) graphModel).getCoordinatesMode();
        } else {
            _referenceTransformer = null;
        }
        // Checks run in a fixed order and the first matching class wins, so moving a test changes
        // which outline is used for a graphic that matches several of them.
        if (node instanceof IlvShapePathInterface) {
            return getConnectionPoint(((IlvShapePathInterface) node)
                                      .getShapePath(_referenceTransformer),
                                      rect, nodeBBox, point1, nextPoint);
        }
        if (node instanceof IlvShapePath) {
            return getConnectionPoint(((IlvShapePath) node)
                                      .getShapePath(_referenceTransformer),
                                      rect, nodeBBox, point1, nextPoint);
        }
        // Polygon vertices are read through getPolyPoints and mapped from rect into nodeBBox
        // before being tested edge by edge.
        if (node instanceof IlvPolygon) {
            return getConnectionPoint((IlvPolygon) node, rect, nodeBBox,
                                      point1, nextPoint);
        }
        // The ellipse is taken as the one inscribed in nodeBBox; rect is not needed here.
        if (node instanceof IlvEllipse) {
            return getConnectionPoint((IlvEllipse) node, nodeBBox,
                                      point1, nextPoint);
        }
        // Only the corner radius comes from the graphic; the rounded outline is rebuilt on
        // nodeBBox.
        if (node instanceof IlvRectangle) {
            return getConnectionPoint(((IlvRectangle) node).getRadius(),
                                      nodeBBox, point1, nextPoint);
        }
        // A spline without stroke gets no half-line-width offset, and one that is filled or closed
        // also gets its closing segment tested.
        if (node instanceof IlvSpline) {
            IlvSpline spline = (IlvSpline) node;
            return getConnectionPoint(spline, rect, nodeBBox, point1, nextPoint,
                                      !spline.isStrokeOn(),
                                      spline.isFillOn() || spline.isClosed());
        }
        // When filled, the two radii of the pie slice also count as outline, not just the curved
        // part.
        if (node instanceof IlvArc) {
            IlvArc arc = (IlvArc) node;
            return getConnectionPoint(arc, rect, nodeBBox, point1, nextPoint,
                                      arc.isFillOn());
        }
        // The general path's shape is iterated with no transform; its coordinates are mapped from
        // rect to nodeBBox inside the helper.
        if (node instanceof IlvGeneralPath) {
            return getConnectionPoint(((IlvGeneralPath) node).getShape().
                                      getPathIterator(null),
                                      rect, nodeBBox, point1, nextPoint);
        }
        // Any other graphic is clipped against its plain rectangular box.
        return getConnectionPoint(nodeBBox, point1, nextPoint);
    }

    /**
     * Clips against the four sides of bbox; for a box at (10,20) of size 30x40 the corners are
     * (10,20), (40,20), (40,60) and (10,60), visited in that order.
     */
    private IlvPoint getConnectionPoint(IlvRect bbox,
                                        IlvPoint point1,
                                        IlvPoint nextPoint)
    {
        IlvPoint pointsToTest[] = new IlvPoint[4];
        pointsToTest[0] = new IlvPoint(bbox.x, bbox.y);
        pointsToTest[1] = new IlvPoint(bbox.x + bbox.width,
                                       pointsToTest[0].y);
        pointsToTest[2] = new IlvPoint(pointsToTest[1].x,
                                       bbox.y + bbox.height);
        pointsToTest[3] = new IlvPoint(bbox.x,
                                       pointsToTest[2].y);
        // One slot per vertex, which is the room this call relies on for the intersections it
        // writes.
        IlvPoint points[] = new IlvPoint[pointsToTest.length];
        int nb = IlvClippingUtil.LineIntersectsPolyPoints(point1,
                                                          nextPoint,
                                                          pointsToTest,
                                                          true,
                                                          points);
        // nb tells BestClipPointOnRay how many leading entries of points are valid; the remaining
        // slots stay null.
        return IlvClippingUtil.BestClipPointOnRay(point1, nextPoint,
                                                  points, nb);
    }

    private IlvPoint getConnectionPoint(IlvPolygon polygon,
                                        IlvRect srcRect,
                                        IlvRect dstRect,
                                        IlvPoint p1,
                                        IlvPoint p2)
    {
        // Vertices are already in the layout box coordinates when the edges are tested.
        IlvPoint polyPoints[] = getPolyPoints(polygon, srcRect, dstRect);
        IlvPoint points[] = new IlvPoint[polyPoints.length];
        int nb = IlvClippingUtil.LineIntersectsPolyPoints(p1, p2,
                                                          polyPoints,
                                                          true,
                                                          points);
        return IlvClippingUtil.BestClipPointOnRay(p1, p2, points, nb);
    }

    private IlvPoint getConnectionPoint(IlvEllipse ellipse,
                                        IlvRect dstRect,
                                        IlvPoint p1,
                                        IlvPoint p2)
    {
        // A line meets an ellipse at most twice, so two slots are enough.
        IlvPoint points[] = new IlvPoint[2];
        int nb = IlvClippingUtil.LineIntersectsEllipse(p1, p2, dstRect,
                                                       points);

        return IlvClippingUtil.BestClipPointOnRay(p1, p2, points, nb);
    }

    private IlvPoint getConnectionPoint(IlvArc arc,
                                        IlvRect srcRect,
                                        IlvRect dstRect,
                                        IlvPoint p1,
                                        IlvPoint p2,
                                        boolean isFillOn)
    {
        double start = arc.getStartAngle();
        double delta = arc.getDeltaAngle();
        // A negative sweep is turned into the same sweep taken forward, for example start 90 and
        // delta -60 become start 30 and delta 60.
        if (delta < 0) {
            start += delta;
            delta = -delta;
        }

        // Folds the sweep into 0..360, so 450 becomes 90; exactly 360 is kept as a full turn
        // because the test is strictly greater.
        while (delta > 360) {
            delta -= 360;
        }
        while (delta < 0) {
            delta += 360;
        }

        // The arc's definition rectangle is mapped from the model box into the layout box, so the
        // ellipse the arc lies on matches nodeBBox.
        IlvRect definition = arc.getDefinitionRect();
        IlvTransformer t1 = new IlvTransformer();
        IlvTransformer.computeTransformer(srcRect, dstRect, t1);
        t1.apply(definition);

        // Four slots: the curved part is written first, then up to two hits on the radii when the
        // arc is filled.
        IlvPoint points[] = new IlvPoint[4];
        int nb = IlvClippingUtil.LineIntersectsArc(p1, p2, definition,
                                                   start, delta,
                                                   points);

        // For a filled arc the two segments from the center to the arc's end points close the pie
        // slice and are tested as outline.
        if (isFillOn) {
            IlvPoint center = new IlvPoint(definition.x + .5f*definition.width,
                                           definition.y + .5f*definition.height);
            IlvPoint arcStart = IlvClippingUtil.ArcStartPoint(definition, start);
            IlvPoint arcEnd = IlvClippingUtil.ArcEndPoint(definition, start, delta);

            IlvPoint pPoint = new IlvPoint();
            boolean rigthPart = false;
            // After a hit pPoint is reallocated, so the second test cannot overwrite the point
            // already stored in points.
            if (IlvClippingUtil.LineIntersectsSegment(p1, p2, center,
                                                      arcStart, pPoint)) {
                points[nb++] = pPoint;
                pPoint = new IlvPoint();
                rigthPart = true;
            }
            if (IlvClippingUtil.LineIntersectsSegment(p1, p2, center,
                                                      arcEnd, pPoint)) {
                points[nb++] = pPoint;
                rigthPart = true;
            }
            // If neither radius is hit, the segment joining the midpoints of the two radii is
            // tested; a line crossing that side of the triangle center, q, r without crossing
            // either radius can only leave through the apex, so the center is used as the
            // candidate.
            if (!rigthPart) {
                IlvPoint qPoint = new IlvPoint(.5f*(arcStart.x+center.x),
                                               .5f*(arcStart.y+center.y));
                IlvPoint rPoint = new IlvPoint(.5f*(arcEnd.x+center.x),
                                               .5f*(arcEnd.y+center.y));
                if (IlvClippingUtil.LineIntersectsSegment(p1, p2, qPoint,
                                                          rPoint, pPoint)) {
                    points[nb++] = center;
                }
            }
        }

        return IlvClippingUtil.BestClipPointOnRay(p1, p2, points, nb);
    }

    private IlvPoint getConnectionPoint(float cornerRadius,
                                        IlvRect bbox,
                                        IlvPoint p1,
                                        IlvPoint p2)
    {
        float x = bbox.x;
        float y = bbox.y;
        float w = bbox.width;
        float h = bbox.height;
        // radius and arcRadius are the width and height of the box holding one corner's quarter
        // ellipse, which is twice the corner radius capped by the box size; cornerRadius 5 on a
        // 40x8 box gives 10 and 8.
        float radius = Math.min(2*cornerRadius, w);
        float arcRadius = Math.min(2*cornerRadius, h);
        // arcRect starts on the top-left corner and is moved in place to the bottom-left,
        // bottom-right and top-right corners, so the order of the += and -= steps matters.
        IlvRect arcRect = new IlvRect(x, y, radius, arcRadius);

        // Sixteen vertices, four per corner: where the straight side ends, the two end points of
        // the corner arc, and where the next straight side starts, running top-left, bottom-left,
        // bottom-right, top-right.
        IlvPoint[] points = new IlvPoint[16];
        points[0] = new IlvPoint(x+.5f*radius, y);
        points[1] = IlvClippingUtil.ArcStartPoint(arcRect, 90);
        points[2] = IlvClippingUtil.ArcEndPoint(arcRect, 90, 90);
        points[3] = new IlvPoint(x, y+.5f*arcRadius);

        points[4] = new IlvPoint(x, y+h-.5f*arcRadius);
        arcRect.y += h - arcRadius;
        points[5] = IlvClippingUtil.ArcStartPoint(arcRect, 180);
        points[6] = IlvClippingUtil.ArcEndPoint(arcRect, 180, 90);
        points[7] = new IlvPoint(x+.5f*radius, y+h);

        points[8] = new IlvPoint(x+w-.5f*radius, y+h);
        arcRect.x += w - radius;
        points[9] = IlvClippingUtil.ArcStartPoint(arcRect, 270);
        points[10] = IlvClippingUtil.ArcEndPoint(arcRect, 270, 90);
        points[11] = new IlvPoint(x+w, y+h-.5f*arcRadius);

        points[12] = new IlvPoint(x+w, y+.5f*arcRadius);
        arcRect.y -= h - arcRadius;
        points[13] = IlvClippingUtil.ArcStartPoint(arcRect, 0);
        points[14] = IlvClippingUtil.ArcEndPoint(arcRect, 0, 90);
        points[15] = new IlvPoint(x+w-.5f*radius, y);

        int q,numberPts, nb = 0;
        // 24 slots hold the at most 16 polygon hits plus two hits for each of the four corner
        // arcs.
        IlvPoint pointsToTest[] = new IlvPoint[24];
        numberPts = IlvClippingUtil.LineIntersectsPolyPoints(p1, p2, points,
                                                             true,
                                                             pointsToTest);
        nb += numberPts;
        IlvPoint pointsArc[] = new IlvPoint[2];
        // Resets arcRect to the top-left corner so the same walk around the corners can be
        // repeated for the exact arc tests.
        arcRect.reshape(x, y, radius, arcRadius);
        numberPts =
            IlvClippingUtil.LineIntersectsArc(p1, p2, arcRect, 90, 90,
                                              pointsArc);
        for (q=0; q<numberPts; q++) {
            pointsToTest[nb++] = pointsArc[q];
        }
        arcRect.y += h - arcRadius;
        numberPts =
            IlvClippingUtil.LineIntersectsArc(p1, p2, arcRect, 180, 90,
                                              pointsArc);
        for (q=0; q<numberPts; q++) {
            pointsToTest[nb++] = pointsArc[q];
        }
        arcRect.x += w - radius;
        numberPts =
            IlvClippingUtil.LineIntersectsArc(p1, p2, arcRect, 270, 90,
                                              pointsArc);
        for (q=0; q<numberPts; q++) {
            pointsToTest[nb++] = pointsArc[q];
        }
        arcRect.y -= h - arcRadius;
        numberPts =
            IlvClippingUtil.LineIntersectsArc(p1, p2, arcRect, 0, 90,
                                              pointsArc);
        for (q=0; q<numberPts; q++) {
            pointsToTest[nb++] = pointsArc[q];
        }
        // Polygon hits and arc hits are merged into one list, and BestClipPointOnRay chooses among
        // all of them.
        return IlvClippingUtil.BestClipPointOnRay(p1, p2, pointsToTest, nb);
    }

    /**
     * Clips against the smoothed curve built from the spline's control points, then shifts the
     * result by half the line width when the spline is stroked.
     */
    private IlvPoint getConnectionPoint(IlvSpline spline,
                                        IlvRect srcRect,
                                        IlvRect dstRect,
                                        IlvPoint p1,
                                        IlvPoint p2,
                                        boolean noStroke,
                                        boolean closed)
    {
        float smooth = spline.getSmoothness();
        // A smoothness of -1 skips clipping and returns a copy of p1.
        if (smooth == -1) {
            return new IlvPoint(p1);
        }

        IlvPoint polyPoints[] = getPolyPoints(spline, srcRect, dstRect);

        int nbPointsCurve;
        if (polyPoints.length <= 2) {
            nbPointsCurve = polyPoints.length;
        } else {
            // A smoothed curve through n > 2 control points is read as 3*(n-2)+1 points, cubic
            // segments that share their end points; n = 5 gives 10 points and segments starting at
            // 0, 3 and 6.
            nbPointsCurve = 3*(polyPoints.length-2) + 1;
        }
        IlvPoint points[] = IlvGraphicUtil.GetSmoothSpline(polyPoints,
                                                           polyPoints.length,
                                                           smooth,
                                                           false, null);

        Vector pointsFound = new Vector(2, 2);
        int j;
        IlvPoint pts[] = new IlvPoint[3];
        // Each step tests the four points starting at j as one cubic segment; when it stops, j is
        // the index of the last segment's end point.
        for (j = 0; j < nbPointsCurve-3; j += 3) {
            int nb = IlvClippingUtil.
                LineIntersectsCubicSpline(p1, p2, points, j, pts);
            for (int k = 0; k < nb; k++) {
                pointsFound.addElement(pts[k]);
            }
        }

        // For n > 2 the loop ends exactly on the last point, so this straight segment is tested
        // only when the curve has two points.
        if (j < nbPointsCurve - 1) {
            IlvPoint pPoint = new IlvPoint();
            if (IlvClippingUtil.LineIntersectsSegment(p1, p2,
                                                      points[j],
                                                      points[nbPointsCurve-1],
                                                      pPoint)) {
                pointsFound.addElement(pPoint);
            }
        }

        // Closed or filled splines also test the segment from the last curve point back to the
        // first.
        if (closed) {
            IlvPoint pPoint = new IlvPoint();
            if (IlvClippingUtil.LineIntersectsSegment(p1, p2,
                                                      points[nbPointsCurve-1],
                                                      points[0],
                                                      pPoint)) {
                pointsFound.addElement(pPoint);
            }
        }

        // With no crossing found, a copy of p1 is returned, leaving the link end where it was.
        if (pointsFound.size() == 0) {
            return new IlvPoint(p1);
        }

        IlvPoint res[] = new IlvPoint[pointsFound.size()];
        pointsFound.copyInto(res);
        IlvPoint start =
            IlvClippingUtil.BestClipPointOnRay(p1, p2, res, res.length);
        double lw = 0;
        if (!noStroke) {
            // Works out the line width in the same coordinates as the clip point: mode 0 divides
            // the transformed width by the zoom factor, mode 1 takes the untransformed width, mode
            // 2 the transformed one; any other mode leaves the width at 0.
            switch (_coordMode) {
            case 0 :
            {
                double k =
                    (_referenceTransformer == null ?
                     1 : _referenceTransformer.zoomFactor());
                lw = spline.getLineWidth(_referenceTransformer)/k;
                break;
            }
            case 1 :
                lw = spline.getLineWidth(null);
                break;
            case 2 :
                lw = spline.getLineWidth(_referenceTransformer);
                break;
            }
        }
        if (lw > 0) {
            double x = p2.x - p1.x;
            double y = p2.y - p1.y;
            double len = Math.sqrt(x*x + y*y);
            // Shift the point by half the line width along the ray
            if (len != 0) {
                // Moves the point toward p2 by half the width; with p1 at (0,0), p2 at (10,0) and
                // a width of 4, x grows by 2.
                start.x += (float) (0.5*lw*x/len);
                start.y += (float) (0.5*lw*y/len);
            }
        }
        return start;
    }

    private IlvPoint getConnectionPoint(PathIterator pathIterator,
                                        IlvRect srcRect,
                                        IlvRect dstRect,
                                        IlvPoint p1,
                                        IlvPoint p2)
    {
        // Every segment coordinate goes through t1, mapping the path from the model box into the
        // layout box before it is tested.
        IlvTransformer t1 = new IlvTransformer();
        IlvTransformer.computeTransformer(srcRect, dstRect, t1);
        Vector pointsFound = new Vector(2, 2);
        IlvPoint splinePoints[] = new IlvPoint[3];

        float[] coords = new float[6];
        IlvPoint points[] = new IlvPoint[4];
        for (int i=0; i<4; i++) {
            points[i] = new IlvPoint();
        }

        // Remembers where the current subpath began so that SEG_CLOSE can test the segment back to
        // it.
        IlvPoint pointMoveTo = new IlvPoint();

        // points[0] always holds the current pen position; each segment case tests from it and
        // then moves it to the segment's end point, so the next segment starts where this one
        // ended.
        while (!pathIterator.isDone()) {
            switch(pathIterator.currentSegment(coords)) {
            case PathIterator.SEG_MOVETO:
                // The six-float coords buffer is large enough for the biggest segment, a cubic
                // with three points.
                points[0].move(coords[0], coords[1]);
                t1.apply(points[0]);
                pointMoveTo.move(points[0].x, points[0].y);
                break;
            case PathIterator.SEG_LINETO:
                points[1].move(coords[0], coords[1]);
                t1.apply(points[1]);
                IlvPoint pPoint = new IlvPoint();
                if (IlvClippingUtil.LineIntersectsSegment(p1, p2,
                                                          points[0],
                                                          points[1],
                                                          pPoint)) {
                    pointsFound.addElement(pPoint);
                }
                points[0].move(points[1].x, points[1].y);
                break;
            case PathIterator.SEG_QUADTO:
                points[1].move(coords[0], coords[1]);
                t1.apply(points[1]);
                points[2].move(coords[2], coords[3]);
                t1.apply(points[2]);
                // Uses points[0..2] as the quadratic's start, control and end points; the cubic
                // case below uses points[0..3].
                int nb = IlvClippingUtil.LineIntersectsQuadSpline(p1, p2,
                                                                  points,
                                                                  0,
                                                                  splinePoints);
                for (int k = 0; k < nb; k++) {
                    pointsFound.addElement(splinePoints[k]);
                }
                points[0].move(points[2].x, points[2].y);
                break;
            case PathIterator.SEG_CUBICTO:
                points[1].move(coords[0], coords[1]);
                t1.apply(points[1]);
                points[2].move(coords[2], coords[3]);
                t1.apply(points[2]);
                points[3].move(coords[4], coords[5]);
                t1.apply(points[3]);
                nb = IlvClippingUtil.LineIntersectsCubicSpline(p1, p2,
                                                               points,
                                                               0,
                                                               splinePoints);
                for (int k = 0; k < nb; k++) {
                    pointsFound.addElement(splinePoints[k]);
                }
                points[0].move(points[3].x, points[3].y);
                break;
            // The closing segment runs from the current point back to the subpath start recorded
            // at the last SEG_MOVETO.
            case PathIterator.SEG_CLOSE:
                IlvPoint applyPoint = new IlvPoint();
                if (IlvClippingUtil.LineIntersectsSegment(p1, p2,
                                                          points[0],
                                                          pointMoveTo,
                                                          applyPoint)) {
                    pointsFound.addElement(applyPoint);
                }
                break;
            }
            pathIterator.next();
        }

        // No crossing on any segment leaves the link end at a copy of p1.
        if (pointsFound.size() == 0) {
            return new IlvPoint(p1);
        }

        IlvPoint res[] = new IlvPoint[pointsFound.size()];
        pointsFound.copyInto(res);
        return IlvClippingUtil.BestClipPointOnRay(p1, p2, res, res.length);
    }

    /**
     * Reads one vertex in the coordinates implied by _coordMode: mode 0 applies the reference
     * transformer and then its inverse, mode 1 reads the untransformed point, mode 2 returns it
     * transformed.
     */
    private IlvPoint getPolyPoint(IlvPolyPoints points, int index)
    {
        IlvPoint point = null;
        switch(_coordMode) {
        case 0 :
            point = points.getPointAt(index, _referenceTransformer);
            if (_referenceTransformer != null) {
                _referenceTransformer.inverse(point);
            }
            break;
        case 1 :
            point = points.getPointAt(index, null);
            break;
        case 2 :
            point = points.getPointAt(index, _referenceTransformer);
            break;
        }
        return point;
    }

    private IlvPoint[] getPolyPoints(IlvPolyPoints polySpline,
                                     IlvRect srcRect,
                                     IlvRect dstRect)
    {
        int nb = polySpline.getPointsCardinal();
        IlvPoint polyPoints[] = new IlvPoint[nb];
        IlvTransformer t = new IlvTransformer();
        // Each vertex is mapped from srcRect onto dstRect; with srcRect at (0,0) of size 10x10 and
        // dstRect at (100,100) of size 20x20, the vertex (5,5) becomes (110,110).
        IlvTransformer.computeTransformer(srcRect, dstRect, t);
        for (int i=0; i<nb; i++) {
            polyPoints[i] = getPolyPoint(polySpline, i);
            t.apply(polyPoints[i]);
        }
        return polyPoints;
    }
}
