/*
 * Collects one page of results: items before startIndex are counted and dropped, the next pageSize
 * items are kept, and later adds are refused while leaving a marker that more results exist. Only
 * the single-item add is supported; the indexed and bulk adds throw UnsupportedOperationException.
 */
package com.ibm.ba.vis.vgs.gallery.cache;

import java.util.ArrayList;
import java.util.Collection;

public class ResultPage< T > extends ArrayList< T > {

	private static final long serialVersionUID = -4553613590439485318L;

	private final int pageSize;

	private final int startIndex;

	private final int start;

	private int skippedItems;

	private int capacityLeft;

	public ResultPage( int pageSize, int startIndex ) {

		this( pageSize, startIndex, true );
	}

	public ResultPage( int pageSize, int startIndex, boolean skipItems ) {

		// Default capacity to 50.
		super( 50 );

		this.pageSize = pageSize;
		this.startIndex = startIndex;

		start = skipItems ? startIndex : 0;
		capacityLeft = pageSize;

		skippedItems = 0;
	}

	@Override
	public synchronized boolean add( T t ) {

		if( skippedItems < start ) {

			skippedItems++;
			return true;
		}

		// The post-decrement lets capacityLeft fall below zero on the first refused add, which
		// hasNext reads: with pageSize 2, adds a and b leave 0, and add c returns false and leaves
		// -1.
		return capacityLeft-- > 0 ? super.add( t ) : false;
	}

	public boolean hasNext() {

		return capacityLeft < 0 ;
	}

	public boolean hasPrevious() {

		return startIndex > 0;
	}

	public int getPageSize() {

		return pageSize;
	}

	public int getStartIndex() {

		return startIndex;
	}

	@Override
	public void add( int index, T element ) {

		throw new UnsupportedOperationException();
	}

	@Override
	public boolean addAll( int index, Collection< ? extends T > c ) {

		throw new UnsupportedOperationException();
	}

	@Override
	public boolean addAll( Collection< ? extends T > c ) {

		throw new UnsupportedOperationException();
	}
}
