package com.ibm.ba.vis.vgs.gallery.cache;

import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.collections.map.ReferenceMap;

/**
 * Manages read/write locks by string key. This class lazily allocates read/write locks,
 * accomplished in a thread-safe fashion using a double-checked locking algorithm.
 */
public class LockManager {

	/**
	 * This cache stores read/write lock pairs by key. The values are the associated read/write locks.
	 * The map for the cache uses hard value references, so a pair stays cached for as long as the
	 * manager lives and no key is ever handed a second, different lock pair.
	 */
	private final Map< String, ReadWriteLock > lockCache = new ReferenceMap( ReferenceMap.HARD, ReferenceMap.HARD );

	/**
	 * Returns the read lock for the given key.
	 * @param key The object whose read lock is to be returned.
	 * @return The read lock for the given key.
	 */
	public Lock getReadLock( String key ) {
		// Every call returns a lock from the pair cached for this key, so all readers and writers
		// of one key share one ReentrantReadWriteLock while that pair stays in the cache.
		return this.getReadWriteLock( key ).readLock();
	}

	/**
	 * Returns the write lock for the given key.
	 * @param key The object whose write lock is to be returned.
	 * @return The write lock for the given key.
	 */
	public Lock getWriteLock( String key ) {
		// The write lock excludes readers and other writers of the same key. It is reentrant, so
		// the holding thread must unlock it once for each lock call.
		return this.getReadWriteLock( key ).writeLock();
	}

	/**
	 * Returns the read/write lock for the given key.
	 * @param key The object whose read/write lock is to be returned.
	 * @return The read/write lock for the given key.
	 */
	private ReadWriteLock getReadWriteLock( String key ) {

		/*
		 * Read out the current read/write lock from the cache. In case we get null back,
		 * we need to allocate a new read/write lock.
		 */
		ReadWriteLock rwLock;
		synchronized ( lockCache ) {
			rwLock = this.lockCache.get( key );
		}

		/*
		 * Did we get any read/write lock from the cache? If not, we go ahead and allocate a new read/write lock.
		 */
		if ( rwLock == null ) {

			/*
			 * Now, why do we synchronize on the lock cache? Because we are about to put a new read/write
			 * lock into the cache for a certain key. If some other thread is trying to put a different read/write
			 * lock into the cache for the same key, then we have a write/write conflict which is bad. As such,
			 * we need to put some coordination for requests to put read/write locks into the cache.
			 */
			synchronized ( lockCache ) {

				/*
				 * Before we actually put the read/write lock into the cache, we need to check for this
				 * thread that some other thread (which might be executing this at the same time) did
				 * not put a read/write lock into the cache. If it did, we use that lock instead.
				 */
				rwLock = this.lockCache.get( key );

				/*
				 * Let's check if a read/write lock for this key is still not in the cache.
				 */
				if ( rwLock == null ) {

					/*
					 * Put a new read/write lock into the cache for the given key.
					 */
					rwLock = new ReentrantReadWriteLock();
					// The put runs only under the lockCache monitor and after the second lookup.
					// Two threads racing on a missing key therefore end with one cached pair, and
					// the thread that loses the race returns the winner's lock.
					this.lockCache.put( key, rwLock );
				}
			}
		}

		/*
		 * At this point, we have a read/write lock for the given key.
		 */
		return rwLock;
	}
}
