/*
 * View interactor that passes every AWT event it receives straight to the manager of its view, so
 * the graphics themselves react to input instead of being selected or edited.
 */
package ilog.views.composer.prototypes;

import ilog.views.IlvManager;
import ilog.views.IlvManagerView;
import ilog.views.IlvManagerViewInteractor;
import ilog.views.prototypes.IlvGroupBag;

import java.awt.AWTEvent;

class ManagerEventInteractor
    extends IlvManagerViewInteractor
{
    private final PrototypesExtension extension;

    ManagerEventInteractor(PrototypesExtension extension) {
        this.extension = extension;
    }
    
    protected void processEvent(AWTEvent evt)
    {
        getManager().processEvent(evt, getManagerView());
    }

    protected void attach(IlvManagerView view)
    {
        super.attach(view);
        IlvManager mgr = view.getManager();
        // Placing the deselection between initReDraws and reDrawViews repaints the cleared object
        // and group selections in a single pass.
        mgr.initReDraws();
        mgr.deSelectAll(true);
        IlvGroupBag bag = IlvGroupBag.getGroupBag(mgr);
        bag.deSelectAllGroups(true);
        mgr.reDrawViews();
    }
}
