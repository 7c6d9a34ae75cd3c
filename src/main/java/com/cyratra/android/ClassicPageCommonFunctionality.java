/*
 * Forwards reset, content fetch and refresh to a unit only when it is a TBLClassicUnit; any other
 * TBLUnit, or null, is silently ignored.
 */
package com.cyratra.android;

public class ClassicPageCommonFunctionality extends ClassicPageCommonFunctionalityBase
{
    public void callResetOnUnit(TBLUnit unit)
    {
        if(unit instanceof TBLClassicUnit) {
            ((TBLClassicUnit) unit).reset();
        }
    }

    public void callFetchContentOnUnit(TBLUnit unit)
    {
        if(unit instanceof TBLClassicUnit) {
            ((TBLClassicUnit) unit).fetchContent();
        }
    }

    public void callRefreshOnUnit(TBLUnit unit, boolean useViewId, String viewId)
    {
        if(unit instanceof TBLClassicUnit) {
            TBLClassicUnit classicUnit = (TBLClassicUnit) unit;
            // The view id is applied first, so the refresh that follows runs with it.
            setViewIdToUnit(classicUnit, useViewId, viewId);
            classicUnit.refresh(true);
        }
    }
}
