/*
 * Looks up Android resource IDs by name and type within the context's own package, so callers can
 * refer to resources by string instead of generated constants. The Resources object and package
 * name are fetched lazily on first use and cached, and every public lookup goes through
 * identifier().
 */
package com.beltetor.garbevel.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * Handy class for fetching resource strings/drawables/etc...
 * This enables code/docs to remain the same in a host application regardless of the packaging of your app
 */
public final class ResourcesHelper
{
    private Context _context = null;
    
    private Resources _resources = null;
    
    private String _packageName = null;
    
    /**
     * The context is only stored here; nothing is read from it until the first lookup.
     */
    public ResourcesHelper(Context context)
    {
        _context = context;
    }
    
    private final Resources resources()
    {
        if(_resources==null)
        {
            _resources = _context.getResources();
        }
        return _resources;
    }
    
    private final String packageName()
    {
        if(_packageName==null)
        {
            _packageName = _context.getPackageName();
        }
        return _packageName;
    }

    /**
     * getIdentifier returns 0 when no resource of that name and type exists, so a misspelled name
     * yields 0 rather than an exception.
     */
    private final int identifier(String resource,String type)
    {
        return resources().getIdentifier(resource,type,packageName());
    }

    public final int string(final String name)
    {
        return identifier(name,"string");
    }

    public final int drawable(String string)
    {
        return identifier(string,"drawable");
    }

	public final int id(String string) {
		return identifier(string, "id");
	}
	
	public final int layout(String string) {
        return identifier(string, "layout");
	}
	
	public final int menu(String string) {
        return identifier(string, "menu");
	}

	public final int style(String string) {
        return identifier(string, "style");
	}
}
