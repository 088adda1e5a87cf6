package com.renvinor.layers;

import com.renvinor.element.VectorElement;
import com.renvinor.elements.ElementCollection;
import com.renvinor.elements.ElementContainer;
import com.renvinor.geometry.Envelope;
import com.renvinor.geometry.MapContext;
import com.renvinor.geometry.MapFrame;
import com.renvinor.projection.Projection;
import com.renvinor.tasks.Task;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Base layer holding elements in an ElementCollection plus an optional ElementContainer. draw
 * computes the visible elements, which are stored in elements and tracked by version.
 */
public abstract class AbstractLayer extends MapLayer {
	
	private Boolean overridesVisibleElements = null;
	private volatile AtomicLong version = new AtomicLong();
	protected LayerRefreshListener containerListener = null;
	protected LayerRefreshListener collectionListener = null;
	private volatile List elements;
	private volatile Set elementSet = new HashSet();
	protected final ElementContainer elementContainer=null;
	protected final ElementCollection elementCollection;
	
	
	protected AbstractLayer(Projection projection) {
        super(projection);
        elementCollection = new ElementCollection(projection);
    }
	
	 protected Task createTask(MapFrame frame) {
	        return new LayerRenderTask(this, frame);
	 }
	 
	@Override
	public synchronized void attach(MapContext map) {
		super.attach(map);
		// add/remove container listener
		if ((map != null) && (collectionListener == null)) {
			addListeners();
		} else if ((map == null) && (collectionListener != null)) {
			removeListeners();
		}
	}
	


	/**
	 * Computes visible elements. When overridden by an extending class, it is
	 * called instead of the task based element collection.
	 * 
	 * @param envelope
	 *            full visible area envelope in internal srid
	 * @param zoom
	 *            zoom of Task
	 */
	public void calculateVisibleElements(Envelope envelope, int zoom) {
		// no operation - override when needed
	}

	/**
	 * Adds new element to the layer.
	 * @param element new element to be added
	 */
	public void addElement(final VectorElement element) {
	    List list = new ArrayList();
	    list.add(element);
	    addElements(list);
	}

	
	/**
	 * Sets new projection for layer.
	 * @param newProjection to be attached
	 */
	  @Override
	    public void setProjection(com.renvinor.projection3.Projection newProjection) {
	        // Reference comparison, so setting the same projection does nothing.
	        if (newProjection != projection) {
	            projection = newProjection;
	            // Clears the visible list and bumps the version before elements are rebuilt.
	            setElements((List) null);
	            if (newProjection != null) {
	                synchronized (elementSet) {
	                    for (Iterator it = elementSet.iterator(); it.hasNext();) {
	                        VectorElement element = (VectorElement) it.next();
	                        element.onAttached();
	                    }
	                }

	                Collection elements = elementCollection.getAllElements();
	                for (Iterator it = elements.iterator(); it.hasNext();) {
	                    VectorElement element = (VectorElement) it.next();
	                    element.onAttached();
	                }
	                // Clearing and re-adding rebuilds the spatial index from each element's
	                // buildGeometry under the new projection. clearElements detaches the data
	                // sources, and addElements reattaches them.
	                elementCollection.clearElements();
	                elementCollection.addElements(elements);
	            }
	            refresh();
	        }
	    }
	    
	  protected void runOnRenderThread(final Runnable runnable) {
	        MapContext mapContext = getMap();
	        if(mapContext!=null){
	            // The task is dropped when the layer is not attached.
	            mapContext.uploadQueue.addTask(runnable, 0, AbstractLayer.this);
	        }
	    }
	    
	    /**
	     * Adds new elements to the layer.
	     * @param list collection of new elements to be added
	     */
	    public void addElements(final Collection list) {
	        // The layer is attached to each element before the collection builds its geometry. If
	        // the collection rejects a duplicate, the remaining elements already have this layer
	        // attached.
	        for (Iterator it = list.iterator(); it.hasNext();) {
	            VectorElement element = (VectorElement) it.next();
	            element.attachLayer(this);
	        }
	        elementCollection.addElements(list);
	    }
	    
	    
	    public void setElements(List elements) {
	        this.elements = elements;
	        // The version is bumped for every new list, including null.
	        this.version.incrementAndGet();
	        MapContext map = getMap();
	        if (map != null) {
	            map.renderer.getRenderer().onLayerElementsChanged(AbstractLayer.this);
	        }
	    }
	    
	    public void draw(MapFrame frame) {
	            // The reflection check is cached after the first draw. Concurrent first draws may
	            // both compute it, but they get the same value.
	            if (overridesVisibleElements == null) {
	                try {
	                    // check if calculateVisibleElements is overridden
	                    Method method = this.getClass().getMethod("calculateVisibleElements",
	                            Envelope.class, int.class);
	                    overridesVisibleElements = (method.getDeclaringClass() != AbstractLayer.class);

	                } catch (SecurityException e) {
	                    overridesVisibleElements = false;
	                } catch (NoSuchMethodException e) {
	                    // should never happen
	                    overridesVisibleElements = false;
	                }
	            }

	            // if overridden, let the subclass compute visible elements
	            if (overridesVisibleElements) {
	                // The subclass computes on the calling thread, and no task is queued.
	                calculateVisibleElements(frame.envelope, frame.zoomLevel);
	            } else { // use collectVisibleElements method
	                    // LayerRenderTask collects on the upload queue and stores the result
	                    // through setElements.
	                    runOnRenderThread(createTask(frame));
	            }
	    }

	public void removeElement(final VectorElement element) {
	    List list = new ArrayList();
	    list.add(element);
	    removeElements(list);
	}

	/**
	 * Removes elements from map
	 * @param list elements that should be removed 
	 */
	public void removeElements(final Collection list) {
		// The collection removes first. The layer is then detached from every listed element,
		// including ones not in the collection.
		elementCollection.removeElements(list);
		for (Iterator it = list.iterator(); it.hasNext();) {
			VectorElement element = (VectorElement) it.next();
			element.detachLayer();
		}
	}
	
	   /**
	    * Merges collection and container elements. A dragged element of this layer is kept even
	    * when it lies outside the queried envelope.
	    */
	   protected List collectVisibleElements(MapFrame frame) {
	        MapContext myMap = getMap();
	        List visibleElements = new ArrayList();

	            // first from programatic element collection
	            Collection elements = elementCollection.getElements(frame);
	            visibleElements.addAll(elements);

	                if (myMap != null) {
	                    // The dragged element is added only when it belongs to this layer and its
	                    // data source is this collection.
	                    VectorElement dragged = myMap.renderer.getRenderer().getDraggedElement();

	                    if ((dragged != null) && (dragged.getLayer() == AbstractLayer.this)
	                            && (dragged.getDataSource() == elementCollection)) {
	                        if (!visibleElements.contains(dragged)) {
	                            visibleElements.add(dragged);
	                        }
	                    }
	                }

	                // then from the element container, if any
	                if (elementContainer != null) {
	                    elements = elementContainer.getElements(frame);
	                    if (elements == null) {
	                        elements = new ArrayList();
	                    }

	                    synchronized (elementSet) {
	                        // combine elements with dragged element, attach new
	                        // ones, detach old ones
	                        Set newElementSet = new HashSet(elements.size() + 1);

	                        // store new elements in set and attach if new element
	                        for (Iterator it = elements.iterator(); it.hasNext();) {
	                            VectorElement element = (VectorElement) it.next();
	                            if (!elementSet.contains(element)) {
	                                // only newly seen elements are attached
	                                element.attachLayer(AbstractLayer.this);
	                            }
	                            newElementSet.add(element);
	                        }

	                        if (myMap != null) {
	                            VectorElement dragged2 = myMap.renderer.getRenderer().getDraggedElement();

	                            if ((dragged2 != null) && (dragged2.getLayer() == AbstractLayer.this)
	                                    && (dragged2.getDataSource() == elementContainer)) {
	                                if (!newElementSet.contains(dragged2)) {
	                                    newElementSet.add(dragged2);
	                                }
	                            }
	                        }

	                        // detach original ones that are not in new set
	                        for (Iterator it = elementSet.iterator(); it.hasNext();) {
	                            VectorElement element = (VectorElement) it.next();
	                            if (!newElementSet.contains(element)) {
	                                element.detachLayer();
	                            }
	                        }

	                        // combine all new elements to visibleElements list
	                        visibleElements.addAll(newElementSet);

	                        // change original set by reference change
	                        elementSet = newElementSet;
	                    }
	                }
	            return visibleElements;
	    }
	

	/**
	 * Marks element as needing refresh and requests a new frame.
	 * @param element
	 */
	public void refreshElement(final VectorElement element) {
		// Does nothing while the layer has no projection.
		if (projection != null) {
			element.onAttached();
			this.version.incrementAndGet();
			MapContext myMap = getMap();
			if (myMap != null) {
			    myMap.renderer.getRenderer().requestRedraw();
			}
		}
	}

	/**
	 * Resets map elements. This will cause all elements to disappear and be
	 * invisible.
	 */
	public void reset() {
		// Takes a snapshot before clearing so each element can be detached. clearElements also
		// fires a refresh.
		Collection old = elementCollection.getAllElements();
		elementCollection.clearElements();
		for (Iterator it = old.iterator(); it.hasNext();) {
			VectorElement element = (VectorElement) it.next();
			element.detachLayer();
		}
	}

	/**
	 * Get layer element list.
	 * @return map elements
	 */
	public Collection getElementList() {
		return elementCollection.getAllElements();
	}

	public long getVersion() {
		return version.get();
	}
	
	/**
	 * Null before the first render task finishes, and after invalidate or setElements(null).
	 */
	public List getElements() {
        return elements;
    }
	
	/**
	 * Notifies the map about any change of this layer.
	 */
	public void refresh() {
		MapContext myMap = getMap();
		if (myMap != null) {
			myMap.renderer.getRenderer().refreshLayer(this);
		}
	}

	/**
	 * Clears the visible element list and increments the layer version.
	 */
	public void invalidate() {
		// Unlike setElements, this requests no render.
		this.elements = null;
		this.version.incrementAndGet();
	}
	
	 public void onElementRemoved() {
	    }
	 
	    /**
	     * Adds all data source listeners
	     */
	    protected void addListeners() {
	        // The container listener is added only when a container exists. The collection
	        // listener is always added.
	        if (elementContainer != null) {
	            containerListener = new LayerRefreshListener(this);
	            elementContainer.addListener(containerListener);
	        }
	        collectionListener = new LayerRefreshListener(this);
	        elementCollection.addListener(collectionListener);
	    }

	    /**
	     * Removes all data source listeners
	     */
	    protected void removeListeners() {
	        elementCollection.removeListener(collectionListener);
	        collectionListener = null;
	        if (elementContainer != null) {
	            elementContainer.removeListener(containerListener);
	            containerListener = null;
	        }
	    }

	
	

}
