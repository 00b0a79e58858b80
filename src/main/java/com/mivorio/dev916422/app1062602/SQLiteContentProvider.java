package com.mivorio.dev916422.app1062602;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

// ======================================================
public abstract class SQLiteContentProvider extends ContentProvider
{
	SQLiteOpenHelper dbHelper;
	// The notification Uri's that have changed within the current set of transactions
	private Set< Uri > pendingNotifications;
	// The writable database used by the current operation
	protected SQLiteDatabase database;
	/**
	 * The flag is per thread, so insert, update and delete calls made from the thread inside
	 * applyBatch join its transaction. Calls from other threads open their own.
	 */
	private final ThreadLocal< Boolean > inBatch = new ThreadLocal< Boolean >(); // true if the current thread is executing a batch operation

	// ======================================================
	protected final void addPendingNotification( final Uri notification )
	{
		synchronized( this.pendingNotifications )
		{
			this.pendingNotifications.add( notification );
		}
	}

	// ======================================================
	@Override
	// Performs multiple database operations in one transaction.
	public ContentProviderResult[] applyBatch( final ArrayList< ContentProviderOperation > operations ) throws OperationApplicationException
	{
		this.database = this.dbHelper.getWritableDatabase();
		this.database.beginTransaction();
		try
		{
			// Mark the batch processor as running
			this.inBatch.set( true );

			int size = operations.size();
			int operationCountSinceLastYieldPoint = 0;
			int numSuccessfulYieldPoints = 0;
			final ContentProviderResult[] results = new ContentProviderResult[ size ];
			int i;
			ContentProviderOperation operation;
			// Apply each of the operations
			for( i = 0; i < size; i++ )
			{
				// The counter rises before the check. At most 499 operations may run in a row
				// without a yield point, and the 500th throws, which rolls back the batch.
				if( ++operationCountSinceLastYieldPoint >= 500 )
				{
					throw new OperationApplicationException( "Too many content provider operations between yield points. The maximum number of operations per yield point is 500", numSuccessfulYieldPoints );
				}
				operation = operations.get( i );
				// A yield flag on the first operation is ignored. Yielding resets the count, and
				// the database waits up to 4000 ms before resuming if it did yield.
				if( ( i > 0 ) && ( operation.isYieldAllowed() ) )
				{
					operationCountSinceLastYieldPoint = 0;
					if( this.database.yieldIfContendedSafely( 4000 ) )
					{
						numSuccessfulYieldPoints++;
					}
				}
				// Passing the results so far lets an operation use back-references to the results
				// of earlier operations.
				results[ i ] = operation.apply( this, results, i );
			}
			this.database.setTransactionSuccessful();
			return ( results );
		}
		finally
		{
			// Exit batch mode and notify that updates to the database have taken place
			this.inBatch.set( false );
			// Without setTransactionSuccessful() this rolls back. Notifications are still sent
			// after a rollback.
			this.database.endTransaction();
			// Send out all of the notifications
			notifyPendingChanges();
		}
	}

	// ======================================================
	public abstract Uri insertRow( Uri uri, ContentValues values );

	// ======================================================
	@Override
	// Performs a bulk insert of multiple rows within one transaction
	public int bulkInsert( Uri uri, ContentValues[] values )
	{
		int rowsToProcess = values.length;
		this.database = this.dbHelper.getWritableDatabase();
		this.database.beginTransaction();

		try
		{
			// Insert each of the rows
			for( int i = 0; i < rowsToProcess; i++ )
			{
				insertRow( uri, values[ i ] );
				// Check without the user giving a time limit
				this.database.yieldIfContendedSafely();
			}
			this.database.setTransactionSuccessful();
		}
		finally
		{
			this.database.endTransaction();
		}
		// Send out notifications of changes to the database
		notifyPendingChanges();
		// Returns values.length whatever insertRow returned.
		return rowsToProcess;
	}

	// ======================================================
	private boolean isBatchActive()
	{
		// Null means this thread has never entered a batch.
		return ( ( this.inBatch.get() != null ) && ( this.inBatch.get().booleanValue() ) );
	}

	// ======================================================
	public abstract int deleteRows( Uri uri, String selection, String[] selectionArgs );

	// ======================================================
	@Override
	// Deletes the rows matching the selection
	public int delete( Uri uri, String selection, String[] selectionArgs )
	{
		if( !isBatchActive() )
		{
			this.database = this.dbHelper.getWritableDatabase();
			this.database.beginTransaction();
			int result;
			try
			{
				// Delete rows that match the selection
				result = deleteRows( uri, selection, selectionArgs );
				this.database.setTransactionSuccessful();
			}
			finally
			{
				this.database.endTransaction();
			}
			notifyPendingChanges();
			return result;
		}
		// Delete the data within the running batch
		return deleteRows( uri, selection, selectionArgs );
	}

	// ======================================================
	@Override
	// Adds a row to the database
	public Uri insert( Uri uri, ContentValues values )
	{
		if( !isBatchActive() )
		{
			this.database = this.dbHelper.getWritableDatabase();
			this.database.beginTransaction();
			Uri result;
			try
			{
				// Insert a row into the database and return its Uri
				result = insertRow( uri, values );
				this.database.setTransactionSuccessful();
			}
			finally
			{
				this.database.endTransaction();
			}
			notifyPendingChanges();
			return result;
		}
		// Execute the insert operation within the running batch
		return insertRow( uri, values );
	}

	// ======================================================
	@Override
	// Called when the content provider is created
	public boolean onCreate()
	{
		this.dbHelper = createDbHelper( getContext() );
		// This set must exist before any write, because addPendingNotification and
		// notifyPendingChanges both lock on it.
		this.pendingNotifications = new HashSet< Uri >();
		return true;
	}

	public abstract int updateRows( Uri uri, ContentValues values, String selection, String[] selectionArgs );

	// ======================================================
	@Override
	// Updates the rows matching the selection
	public int update( Uri uri, ContentValues values, String selection, String[] selectionArgs )
	{
		if( !isBatchActive() )
		{
			this.database = this.dbHelper.getWritableDatabase();
			this.database.beginTransaction();

			int result;
			try
			{
				// Update the rows in the database
				result = updateRows( uri, values, selection, selectionArgs );
				this.database.setTransactionSuccessful();
			}
			finally
			{
				this.database.endTransaction();
			}
			notifyPendingChanges();
			return result;
		}
		// Execute the update operation within the running batch
		return updateRows( uri, values, selection, selectionArgs );
	}
	// Creates the database helper used by this provider
	public abstract SQLiteOpenHelper createDbHelper( final Context context );

	// ======================================================
	private void notifyPendingChanges()
	{
		// Take a copy of the accumulated notification Uri's whilst within the synchronized block
		final Set< Uri > copy;
		synchronized( this.pendingNotifications )
		{
			// Copying and clearing under the lock means URIs added while notifications are sent
			// wait for the next round.
			copy = new HashSet< Uri >( this.pendingNotifications );
			this.pendingNotifications.clear();
		}
		// Notify each observer registered through the Content Resolver
		final ContentResolver resolver = getContext().getContentResolver();
		for( Uri notification : copy )
		{
			// False means the change is not pushed to a sync adapter.
			resolver.notifyChange( notification, null, false );
		}
	}
}
