package com.lorsalix.android.queeryme.db;

import android.database.Cursor;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashSet;

/**
 * A wrapper around Cursor which is tracked through a
 * list of WeakReferences.  The Java GC is not guaranteed to call any
 * callbacks when it collects a weakly referenced object.  Thus
 * we're forced to close the cursor ourselves when we can tell
 * the wrapper is collected.
 */
public class ManagedCursor
{
	/**
	 * Lists of all current weak references.  Since the garbage
	 * collection does not call us back on just the list, we must
	 * maintain it ourselves.
	 */
	private static HashSet<ManagedCursorRef> refList = new HashSet<ManagedCursorRef>();

    private Cursor mCursor;

    /**
	 * Create a new managed object.  The cursor is closed once the
	 * object has been garbage collected and the queue is processed.
	 *
	 * Cannot be used in an overriding class as 'this' would not be
	 * fully created
	 */
    public ManagedCursor(Cursor cursor)
    {
		mCursor = cursor;
		// The reference adds itself to refList. That strong hold keeps it alive until the wrapper
		// is collected and the reference is enqueued.
		new ManagedCursorRef(this);
		// Collected wrappers' cursors are closed only here or when processQueue is called
		// elsewhere, never by the collector itself.
		processQueue();
    }

	public Cursor getCursor()
	{
		return mCursor;
	}

	/**
	 * WeakReference subclass for our Managed Cursor
	 */
	public static class ManagedCursorRef extends WeakReference<ManagedCursor>
	{
		private static ReferenceQueue<ManagedCursor> sRefQueue = new ReferenceQueue<ManagedCursor>();
		private Cursor mCursor;
		public ManagedCursorRef(ManagedCursor r)
		{
			super(r,sRefQueue);

			// The cursor is held directly because get() returns null once the wrapper has been
			// collected.
			mCursor = r.getCursor();

			refList.add(this);
		}

		/**
		 * 'Dispose' of this object.  This will be called when the associated ManagedCursor
		 * is garbage collected.  A standard "dispose" callback cannot be used as there
		 * is no guarantee it gets called even when the object is collected.
		 */
		public void dispose()
		{
			// Removing it from refList lets this reference itself be collected. The cursor is
			// closed at most once per reference.
			refList.remove(this);

			if (mCursor != null)
				mCursor.close();
		}
	}

    /**
	 * Process the reference queue.  Any objects which have been
	 * garbage collected will be in the queue.  Dispose of them.
	 */
	public static void processQueue()
	{
		for (ManagedCursorRef ref = (ManagedCursorRef)ManagedCursorRef.sRefQueue.poll();
		     ref != null;
		     ref = (ManagedCursorRef)ManagedCursorRef.sRefQueue.poll()) {
			ref.dispose();
		}
	}
}
