/*
 * Downloads one feed per intent on the IntentService worker thread and stores its entries through
 * a FeedWriter. Each intent with extras broadcasts FEED_STARTING, saves a per-channel refresh
 * timestamp in SharedPreferences, fetches the URL with Apache HttpClient, unzips a gzip body,
 * chooses parser rules and streams the XML into the writer between beginUpdate and endUpdate. If
 * the parse finished and REMOVE_ITEMS_NOT_IN_FEED is set, entries of the channel older than that
 * timestamp are deleted. Failures are posted as toasts through a Handler made in onCreate. The
 * static activeParser lets onDestroy flag a running parse to stop.
 */
package com.mivorio.dev916422.app1062602;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.feed.parser.XmlParseException;
import com.feed.parser.XmlParser;
import com.feed.parser.rules.Rule;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

// ===========================================
public class RssService extends IntentService
{
	/**
	 * Static count shared by all instances. It goes up when an intent starts and down after
	 * endUpdate, and FEED_PROCESSED is broadcast only when it is back at zero.
	 */
	private static int activeRequests = 0;
	/**
	 * Static so that onDestroy can reach the parser created inside onHandleIntent and clear its
	 * running flag.
	 */
	private static XmlParser<FeedWriter> activeParser;
	
	/**
	 * Remains -1 until an intent with extras arrives; Bundle.getLong gives 0 when CHANNEL_ID is
	 * absent.
	 */
	private long channelId = -1;
	private String feedUrl = "";
	/**
	 * showToast reads the Handler through this reference, and it is null until onCreate runs.
	 */
	private WeakReference<Handler> handlerRef = null;
	// Holds the Handler that handlerRef names, so it lives as long as the service.
	private Handler handler = null;
	/**
	 * Replaced on every handled intent; beginUpdate and endUpdate are called on the new writer.
	 */
	private FeedWriter feedWriter = null;
	// Builds the parsing rules for the supported feed formats
	private FeedFormats feedParsers = new FeedFormats();
	
	// ===========================================
	public RssService()
	{
		// The name given to the IntentService worker thread.
		super( "RssService" );
	}

	// ===========================================
	private void showToast( String message )
	{
		// Skips the toast if onCreate has not yet set the reference.
		if( handlerRef != null )
		{
			Handler handler = handlerRef.get();
			if( handler != null )
			{
				// onHandleIntent runs on the worker thread, so the toast is posted to the Handler
				// created in onCreate on the main thread.
				handler.post( new ToastRunnable( message ) );
			}
		}
	}

	// ===========================================
	private final class ToastRunnable implements Runnable
	{
		String message;

		// ===========================================
		public ToastRunnable( String error )
		{
			this.message = error;
		}

		// ===========================================
		@Override
		public final void run()
		{
			Toast.makeText( RssService.this, this.message, Toast.LENGTH_SHORT ).show();
		}
	}

	// ===========================================
	@Override
	public void onCreate()
	{
		super.onCreate();
		// new Handler() binds to the current thread's Looper; onCreate runs on the main thread, so
		// posted toasts are shown there.
		handler = new Handler();
		handlerRef = new WeakReference<Handler>( handler );
	}

	// ===========================================
	@Override
	public void onDestroy()
	{
		if( activeParser != null )
		{
			// Sets the running flag on a parse that may still be under way, then drops the static
			// reference.
			activeParser.running = false;
			activeParser = null;
		}
		super.onDestroy();
	}

	// ===========================================
	@Override
	protected void onHandleIntent( Intent intent )
	{
		Bundle extras = intent.getExtras();
		// Reset for each intent. When extras are null, nothing else happens: no broadcast, no
		// request and no counter change.
		feedUrl = "";
		if( extras != null )
		{
			channelId = extras.getLong( "CHANNEL_ID" );
			feedUrl = extras.getString( "URL" );

			// getBoolean returns false when the key is absent, so media support is off unless the
			// caller asks for it.
			boolean allowMediaFeed = extras.getBoolean( "MEDIA_SUPPORT" );

			// Selects between the general path, with format detection and redirects, and the
			// Flickr path, which uses RSS 2 rules only.
			boolean flickrActivity = extras.getBoolean( "FLICKR_ACTIVITY", false );

			// Announce that the processing of the feed is starting
			Intent intentStarting = new Intent();
			// Sent before any network work, carrying the URL and STARTING set to true.
			intentStarting.setAction( "com.mivorio.dev916422.app1062602.intent.action.FEED_STARTING" );
			intentStarting.addCategory( "android.intent.category.DEFAULT" );
			intentStarting.putExtra( "URL", feedUrl );
			intentStarting.putExtra( "STARTING", true );
			sendBroadcast( intentStarting );
			// Increase the count of active items
			activeRequests++;
			// Taken before the download and stored below. For channel 42 with timestamp T, the
			// final delete removes only rows with channel_id 42 and last_update earlier than T.
			String updaterLastUpdate = DateUtils.getCurrentTimestamp();
			// Set once the whole feed was read; only then are the entries it lacks removed.
			boolean feedLoaded = false;
			String channelIdString = String.valueOf( channelId );
			// When the feed was last parsed. This allows removing any articles that are no
			// longer in the feed after it was refreshed.
			SharedPreferences refreshDates = getSharedPreferences( "com.mivorio.dev916422.app1062602.RssRefreshDates", Context.MODE_PRIVATE );
			if( refreshDates != null )
			{
				SharedPreferences.Editor refreshEditor = refreshDates.edit();
				if( refreshEditor != null )
				{
					// The key is the channel id, the value is the refresh time
					refreshEditor.putString( channelIdString, updaterLastUpdate );
					// commit writes synchronously, which is acceptable on this worker thread.
					refreshEditor.commit();
				}
			}

			if( !flickrActivity )
			{
				// Set up the Feed Writer to write feeds
				ContentResolver cr = getContentResolver();
				boolean allowPinterestMediaFeed = ( ( feedUrl != null ) && ( !feedUrl.equals( "" ) ) && ( feedUrl.contains( "www.pinterest.com" ) ) );

				feedWriter = new FeedWriter( cr, channelId, allowMediaFeed, allowPinterestMediaFeed );
				// Paired with endUpdate after both branches, which runs even when one of the
				// caught network errors below occurs.
				feedWriter.beginUpdate();
				// Sets a process-wide system property; the same agent is also set on this client's
				// parameters below.
				System.setProperty( "httpclient.useragent", "Mozilla/5.0 (com.mivorio.dev916422.app1062602)" );
				HttpClient httpClient = new DefaultHttpClient();
				HttpParams httpClientParams = httpClient.getParams();
				try
				{
					HttpGet httpGet = new HttpGet( feedUrl );
					// 10 * 1000 = 10000 ms is the socket read timeout.
					httpClientParams.setParameter( "http.socket.timeout", new Integer( 10 * 1000 ) );
					httpClientParams.setParameter( "http.useragent", "Mozilla/5.0 (com.mivorio.dev916422.app1062602)" );
					// Redirects are followed on this path; the Flickr path turns them off.
					HttpClientParams.setRedirecting( httpClientParams, true );
					// Execute the HTTP call
					HttpResponse httpResponse = httpClient.execute( httpGet );
					// Get the InputStream for downloaded data
					InputStream content = httpResponse.getEntity().getContent();
					// See if GZIP content encoding is being used
					Header header = httpResponse.getFirstHeader( "Content-Encoding" );
					InputStream feedInputStream;
					// Only a Content-Encoding of gzip, in any letter case, is decompressed; any
					// other encoding is passed through unchanged.
					if( ( header != null ) && header.getValue().equalsIgnoreCase( "gzip" ) )
					{
						feedInputStream = new GZIPInputStream( content );
					}
					else
					{
						feedInputStream = content;
					}
					PushbackInputStream pushbackStream = null;
					try
					{
						// The pushback capacity equals the 1024-byte peek buffer, so everything
						// peeked can be pushed back. Unreading more than the capacity would throw
						// IOException.
						pushbackStream = new PushbackInputStream( new SkipSafeInputStream( feedInputStream ), 1024 );
						// Peek at the start of the feed to find out its format
						byte[] buffer = new byte[ 1024 ];
						// A single read may return fewer than 1024 bytes, or -1 on an empty body,
						// so a tag lying past the first chunk is not seen.
						int rssCheckLen = pushbackStream.read( buffer );
						// Bytes past rssCheckLen stay zero, so they cannot match any of the tags
						// tested next.
						String rssCheck = new String( buffer );
						boolean isRDF = rssCheck.contains( "<rdf:RDF" );
						boolean isAtom = rssCheck.contains( "<feed" );
						boolean isRss2 = rssCheck.contains( "<rss" );
						if( rssCheckLen > 0 )
						{
							// Restores the peeked bytes so the parser starts at the first byte;
							// with -1 there is nothing to push back.
							pushbackStream.unread( buffer, 0, rssCheckLen );
						}
						// If no tag is found, RSS 2 and Atom rules are both used, so an
						// unrecognised feed is still tried as either format.
						if( ( !isRDF ) && ( !isAtom ) && ( !isRss2 ) )
						{
							isRss2 = true;
							isAtom = true;
						}
						// Rules accumulate in the order RDF, RSS 1, RSS 2, Atom; an RDF feed gets
						// both the RDF and RSS 1 sets.
						ArrayList<Rule> rules = new ArrayList<Rule>();
						if( isRDF )
						{
							feedParsers.addRules( rules, new FeedFormats.RdfFormat(), allowMediaFeed, true );
							feedParsers.addRules( rules, new FeedFormats.Rss1Format(), allowMediaFeed, true );
						}
						if( isRss2 )
						{
							feedParsers.addRules( rules, new FeedFormats.Rss2Format( allowMediaFeed ), allowMediaFeed, true );
						}
						if( isAtom )
						{
							feedParsers.addRules( rules, new FeedFormats.AtomFormat(), allowMediaFeed, true );
						}
						Rule[] ruleArray = rules.toArray( new Rule[ rules.size() ] );
						activeParser = new XmlParser<FeedWriter>( ruleArray );
						// Begin parsing the feed
						activeParser.parse( pushbackStream, feedWriter );
						// Reached only if parse returns normally; any exception leaves this false,
						// so no entries are deleted.
						feedLoaded = true;
					}
					catch( XmlParseException pe )
					{
						showToast( getString( R.string.error_parsing_xml ) );
					}
					catch( Exception exception )
					{
						// Also catches IOExceptions thrown while parsing, so the outer IOException
						// handler only sees errors from execute, getContent, the gzip setup or
						// close.
						showToast( getString( R.string.error_parsing_xml ) );
					}
					finally
					{
						if( pushbackStream != null ) pushbackStream.close();
						feedInputStream.close();
					}
				}
				catch( UnknownHostException ex )
				{
					// This clause must come before IOException because UnknownHostException is a
					// subclass; Java rejects a subclass catch placed after its superclass.
					String errorMsg = getString( R.string.unable_to_resolve_host );
					showToast( errorMsg );
				}
				catch( IOException io )
				{
					// getMessage can be null, in which case the toast gets a null text.
					String errorMsg = io.getMessage();
					showToast( errorMsg );
				}
				catch( IllegalArgumentException iae )
				{
					// HttpGet throws this for a URL that cannot be parsed as a URI.
					String errorMsg = iae.getMessage();
					showToast( errorMsg );
				}
				catch( IllegalStateException ise )
				{
					String errorMsg = getString( R.string.invalid_url_unable_to_process_data );
					showToast( errorMsg );
				}
				// Reached after a success or any caught failure and releases the client's
				// connections.
				httpClient.getConnectionManager().shutdown();
			}
			else
			{
				// Set up the Feed Writer to write feeds
				ContentResolver cr = getContentResolver();

				// Media support is forced on and Pinterest handling off, regardless of the extras.
				feedWriter = new FeedWriter( cr, channelId, true, false ); // Media support is always enabled for Flickr
				feedWriter.beginUpdate();
				// This path uses a different user agent and sets no per-client useragent
				// parameter.
				System.setProperty( "httpclient.useragent", "com.mivorio.dev916422.app1062602" );
				HttpClient httpClient = new DefaultHttpClient();
				HttpParams httpClientParams = httpClient.getParams();
				try
				{
					HttpGet httpGet = new HttpGet( feedUrl );
					httpClientParams.setParameter( "http.socket.timeout", new Integer( 10 * 1000 ) );
					// Redirects are not followed for this path.
					HttpClientParams.setRedirecting( httpClientParams, false );
					// Execute the HTTP call
					HttpResponse httpResponse = httpClient.execute( httpGet );
					// Get the InputStream for downloaded data
					InputStream content = httpResponse.getEntity().getContent();
					// See if GZIP content encoding is being used
					Header header = httpResponse.getFirstHeader( "Content-Encoding" );
					InputStream feedInputStream;
					if( ( header != null ) && header.getValue().equalsIgnoreCase( "gzip" ) )
					{
						feedInputStream = new GZIPInputStream( content );
					}
					else
					{
						feedInputStream = content;
					}
					PushbackInputStream pushbackStream = null;
					try
					{
						// No SkipSafeInputStream wrapper and no format peek; the stream goes
						// straight to the parser.
						pushbackStream = new PushbackInputStream( feedInputStream, 1024 );
						ArrayList<Rule> rules = new ArrayList<Rule>();
						// Only RSS 2 rules are added here, with false as the last argument, where
						// the general path passes true.
						feedParsers.addRules( rules, new FeedFormats.Rss2Format( true ), true, false );
						Rule[] ruleArray = rules.toArray( new Rule[ rules.size() ] );
						activeParser = new XmlParser<FeedWriter>( ruleArray );
						activeParser.parse( pushbackStream, feedWriter );
						feedLoaded = true;
					}
					catch( XmlParseException pe )
					{
						showToast( getString( R.string.error_parsing_xml ) );
					}
					catch( Exception exception )
					{
						showToast( getString( R.string.error_parsing_xml ) );
					}
					finally
					{
						if( pushbackStream != null ) pushbackStream.close();
						feedInputStream.close();
					}
				}
				catch( UnknownHostException ex )
				{
					String errorMsg = getString( R.string.unable_to_resolve_host );
					showToast( errorMsg );
				}
				catch( IOException io )
				{
					String errorMsg = io.getMessage();
					showToast( errorMsg );
				}
				catch( IllegalArgumentException iae )
				{
					String errorMsg = iae.getMessage();
					showToast( errorMsg );
				}
				catch( IllegalStateException ise )
				{
					String errorMsg = getString( R.string.invalid_url_unable_to_process_data );
					showToast( errorMsg );
				}
				httpClient.getConnectionManager().shutdown();
			}
			// Runs after either branch, whether the fetch succeeded or a caught error occurred.
			feedWriter.endUpdate();
			// Decrease the count of active items
			activeRequests--;
			// Stale entries are removed only when the whole feed was parsed and the caller
			// requested it; extras is non-null here.
			if( feedLoaded && extras.getBoolean( "REMOVE_ITEMS_NOT_IN_FEED", false ) )
			{
				ContentResolver cr = getContentResolver();
				String[] updaterWhereArgs = { String.valueOf( channelId ), updaterLastUpdate };
				cr.delete( RssFeedContract.EntriesContract.entriesUri, "channel_id= ? AND last_update < ?", updaterWhereArgs );
			}
			// With two requests counted, the first to finish leaves one and sends nothing; the
			// second brings it to 0 and broadcasts.
			if( activeRequests == 0 )
			{
				// Announce that the processing has finished
				Intent intentProcessed = new Intent();
				intentProcessed.setAction( "com.mivorio.dev916422.app1062602.intent.action.FEED_PROCESSED" );
				intentProcessed.addCategory( "android.intent.category.DEFAULT" );
				intentProcessed.putExtra( "URL", feedUrl );
				intentProcessed.putExtra( "STARTING", false );
				sendBroadcast( intentProcessed );
			}
			if( activeParser != null )
			{
				// Clears the static reference so that onDestroy does not flag a parser that has
				// already finished.
				activeParser = null;
			}
		}
	}

	// ===========================================
	// Stream whose skip() reads a single byte when the wrapped stream skips nothing,
	// so that the end of the stream can be told apart from a skip that made no progress
	static final class SkipSafeInputStream extends FilterInputStream 
	{
		// ===========================================
		public SkipSafeInputStream( InputStream in )
		{
			super( in );
		}

		// ===========================================
		@Override
		public final long skip( long byteCount )
				throws IOException
		{
			long totalRead;
			long read;
			for( totalRead = 0; totalRead < byteCount; totalRead += read )
			{
				// Asks for the bytes still outstanding; the wrapped stream may skip fewer than
				// requested, or none.
				read = in.skip( byteCount - totalRead );
				if( read == 0 )
				{
					// Check if we are at the end of the stream
					if( read() < 0 )
					{
						// Ends early only at end of stream. For skip(10), if the wrapped stream
						// skips 4, then 0, and read() returns -1, the result is 4.
						return totalRead;
					}
					// We actually have more data
					read = 1;
				}
			}
			// Equals byteCount when the loop completes, and 0 for a count of zero or less, without
			// touching the stream.
			return totalRead;
		}
	} // End of class: SkipSafeInputStream
} // End of class: RssService
