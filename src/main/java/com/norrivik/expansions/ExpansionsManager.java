/*
 * Keeps one process-wide registry of engine expansions, built the first time getInstance is called
 * by instantiating every class named in the expansions string array resource. Each object that
 * implements IEngineExpansion is added and receives onAddExpansion, and anything else is dropped
 * after logging. The activity then pushes lifecycle changes and activity results through the fire
 * methods, which call each registered expansion in the order it was added. Add, remove and clear
 * lock on the list itself, and free drops the singleton so the next getInstance rebuilds it from
 * resources.
 */
package com.norrivik.expansions;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.norrivik.engine.Log;
import com.norrivik.engine.R;

import java.util.LinkedList;
import java.util.List;

public class ExpansionsManager {
    private List<IEngineExpansion> expansions = new LinkedList<IEngineExpansion>();
	static ExpansionsManager instance = null;
	
	/**
	 * The context is read only on the first call, or on the first call after free; later calls
	 * return the existing manager whatever context they pass.
	 */
	public static ExpansionsManager getInstance(final Context context) {
		if(instance == null) {
			instance = new ExpansionsManager(context);
		}
		
		return instance;
	}
	
	protected ExpansionsManager(final Context context) {
		// get expansions from expansions array
		final String expansionsList[] = context.getResources().getStringArray(R.array.expansions);
		for (final String expansion : expansionsList) {
			Log.d("java", "load expansion "+expansion);
			Object expObj = null;
			try {
				final Class expansionClass = Class.forName(expansion);
				// The class needs a public no-argument constructor; if loading or construction
				// fails, the error is logged and expObj stays null, so the instanceof check below
				// skips it.
				expObj = expansionClass.newInstance();
    		} catch (IllegalAccessException e) {
    			Log.e("java", "IllegalAccessException: "+e.getMessage());
    		} catch (InstantiationException e) {
    			Log.e("java", "InstantiationException: "+e.getMessage());
    		} catch (ClassNotFoundException e) {
    			Log.e("java", "ClassNotFoundException: "+e.getMessage());
			}

			// expansion object must implements IEngineExpansion interface
			if (expObj instanceof IEngineExpansion) {
				addExpansion((IEngineExpansion)expObj);
    		}
		}
	}
	
    public boolean addExpansion(final IEngineExpansion engineExpansion) {
    	synchronized (expansions) {
    		// LinkedList.add always returns true, so adding the same expansion twice stores it
    		// twice and calls its onAddExpansion twice, both while the list lock is held.
    		if (expansions.add(engineExpansion)) {
    			engineExpansion.onAddExpansion();
    			return true;
    		}
    	}
    	
    	return false;
    }
    
    public boolean removeExpansion(final IEngineExpansion engineExpansion) {
    	synchronized (expansions) {
    		// Removes only the first equal entry, and onRemoveExpansion runs only when one was
    		// found.
    		if (expansions.remove(engineExpansion)) {
    			engineExpansion.onRemoveExpansion();
    			return true;
    		}
    	}
    	
    	return false;
    }

    public void fireActivityStateChange(final ActivityState state, final Context activity, final Handler handler) {
    	for (final IEngineExpansion exp : expansions) {
    		exp.onActivityStateChange(state, activity, handler);
    	}
    }
    
    public void clear() {
    	synchronized (expansions) {
    		// Unlike removeExpansion, this drops the expansions without calling their
    		// onRemoveExpansion.
    		expansions.clear();
		}
	}
    
    public void free() {
    	clear();
    	// With the field reset, the next getInstance reads the resource array again and creates
    	// fresh expansion objects.
    	instance = null;
    }
    
    public IEngineExpansion getExpansion(final Class instance) {
    	for (final IEngineExpansion exp : expansions) {
    		// isInstance also matches subclasses and implementers, so the first registered match
    		// is returned, and null comes back when none matches.
    		if(instance.isInstance(exp)) {
    			return exp;
    		}
    	}
    	
    	return null;
    }
    
    public void fireActivityResult(final Context context, final int requestCode, final int resultCode, final Intent data) {
    	for (final IEngineExpansion exp : expansions) {
    		exp.onActivityResult(context, requestCode, resultCode, data);
	    }
    }
}
