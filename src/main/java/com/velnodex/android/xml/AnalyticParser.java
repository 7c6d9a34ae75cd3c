/*
 * Turns an XML advertising payload into an AnalyticPayload by streaming it through a pull parser
 * and passing each start tag, end tag and text event to one stateful handler. The handler keeps
 * one scratch object per nesting level: stream, break, advert, nonlinear group, companion group,
 * creative and icon. Start tags copy attributes into them. End tags read the text gathered since
 * the previous end tag, turn the scratch data into model objects and then reset that level.
 * Finished adverts collect in the break data, and under VMAP each closing vmap:AdBreak moves them
 * into a list of breaks. At the end of the document parse returns a VmapPayload if a vmap:VMAP
 * element was seen, otherwise a VastPayload with one made-up break when at least one advert was
 * built, otherwise null.
 */
package com.velnodex.android.xml;

import android.text.TextUtils;

import com.velnodex.util.Constant;
import com.velnodex.android.hls.analytic.Session;
import com.velnodex.android.hls.analytic.advert.AdBreak;
import com.velnodex.android.hls.analytic.advert.AdSystem;
import com.velnodex.android.hls.analytic.advert.Advert;
import com.velnodex.android.hls.analytic.advert.AdvertWrapper;
import com.velnodex.android.hls.analytic.advert.CompanionAds;
import com.velnodex.android.hls.analytic.advert.CompanionCreative;
import com.velnodex.android.hls.analytic.advert.HtmlResource;
import com.velnodex.android.hls.analytic.advert.IframeResource;
import com.velnodex.android.hls.analytic.advert.IndustryIcon;
import com.velnodex.android.hls.analytic.advert.InteractiveUnit;
import com.velnodex.android.hls.analytic.advert.LinearCreative;
import com.velnodex.android.hls.analytic.advert.NonLinearAds;
import com.velnodex.android.hls.analytic.advert.NonLinearCreative;
import com.velnodex.android.hls.analytic.advert.Pricing;
import com.velnodex.android.hls.analytic.advert.Resource;
import com.velnodex.android.hls.analytic.advert.StaticResource;
import com.velnodex.android.hls.analytic.advert.TrackingReport;
import com.velnodex.android.hls.analytic.advert.VideoClicks;
import com.velnodex.util.ConversionUtils;
import com.velnodex.util.YoLog;
import com.velnodex.util.net.HttpConnection;
import com.velnodex.util.net.HttpRequest;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Internal class for parsing subscriber analytic from a stream for a given segment
 *
 */
public abstract class AnalyticParser 
{
	/**
	 * Parses the given data and returns the VMAP or VAST data contained within it.
	 * 
	 * @param data Data to parse for analytic.
	 * @param session for callback.
	 * @return Data contained within the XML, or null if not found.
	 */
	public static AnalyticPayload parse (final byte[] data, final Session session, final int receivedOnSegmentIdx)
	{	
		// Any XML or IO failure is logged and falls through to the null return, so callers see a
		// malformed payload the same way as one that holds no adverts.
		try
		{
			final ByteArrayInputStream xml = new ByteArrayInputStream(data);
			final XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			final XmlPullParser parser = factory.newPullParser();
			// The input encoding is fixed to UTF-8 here rather than left for the parser to work
			// out.
			parser.setInput(xml, "UTF-8");
			
			// Parse the stream using the pre-built state machine
			final AnalyticHandler handler = new AnalyticHandler(session);
			// One map is reused for every start tag. It is filled with that tag's attributes just
			// before onStartElement and emptied right after, so it never carries values from one
			// tag to the next.
			final HashMap attributes = new HashMap(3);
			// Events reach the handler in document order, and its state machine depends on that:
			// end tags read data that earlier start tags and text events stored.
			for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next())
			{
				switch (eventType)
				{
					case XmlPullParser.START_TAG:
						// Copy the attributes into our own map (rather than using a SAX2-style Attributes object)
						for (int i = 0; i < parser.getAttributeCount(); ++i)
						{
							attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
						}
						handler.onStartElement(parser.getName(), attributes);
						attributes.clear();
						break;
					case XmlPullParser.END_TAG:
						handler.onEndElement(parser.getName());
						break;
					case XmlPullParser.TEXT:
						// next() reports CDATA sections as TEXT as well, so URLs wrapped in CDATA
						// arrive through this case.
						handler.onTextData(parser.getText());
						break;
				}
			}
			
			// mIsVmap is set only by a vmap:VMAP start tag. It decides the payload type here, and
			// it also decided earlier whether advert durations were summed into a break.
			if (handler.mIsVmap) {
				// The summary is logged only when the matching bit is set in YoLog.DEBUG_FLAGS.
				if ((YoLog.DEBUG_FLAGS & 0x40) > 0)
				{
					YoLog.d(64, Constant.getLogTag(), "\n--------------- VMAP PARSING SUMMARY ---------------");
					YoLog.d(64, Constant.getLogTag(), " * Number of Ad Breaks: " + handler.mAdBreaks.size());
					YoLog.d(64, Constant.getLogTag(), " * Stream duration: " + handler.mStreamData.mDuration + "ms\n");
					YoLog.d(64, Constant.getLogTag(), "--------------- END PARSING SUMMARY ----------------\n");
				}
				// Breaks were already built at each closing vmap:AdBreak. The stream fields come
				// from the velnodex:Stream tag and keep their defaults, null or 0, if that tag was
				// absent. The raw bytes and segment index are passed along unchanged.
				return new VmapPayload(handler.mAdBreaks, handler.mStreamData.mSessionIdentifier, handler.mStreamData.mDuration, handler.mStreamData.mHostNode, handler.mStreamData.mHostSuffix, handler.mStreamData.mPdtStart, handler.mStreamData.mPdtEnd, data, receivedOnSegmentIdx);
			}
			
			else if (handler.mAdbreakData.mAdverts.size() > 0) {
				
				if ((YoLog.DEBUG_FLAGS & 0x40) > 0)
				{
					YoLog.d(64, Constant.getLogTag(), "\n--------------- VAST PARSING SUMMARY ---------------");
					for (final Advert ad : (List<Advert>) handler.mAdbreakData.mAdverts) {
						YoLog.d(64, Constant.getLogTag(), ad.toString());
					}
					YoLog.d(64, Constant.getLogTag(), "--------------- END PARSING SUMMARY ----------------\n");
				}
				
				// A bare VAST document has no break element, so one break is made up here. It
				// starts at the first advert's start time, and its duration is the sum built up at
				// each closing Ad; for example, adverts of duration 15 and 30 give 45.
				final long start = ((Advert) handler.mAdbreakData.mAdverts.get(0)).getStartMillis();
				final AdBreak adbreak = new AdBreak(start, handler.mAdbreakData.mDuration, "");
				adbreak.setAdverts(handler.mAdbreakData.mAdverts);
				return new VastPayload(adbreak, data, receivedOnSegmentIdx);
			}
		}
		catch (final XmlPullParserException e)
		{
			YoLog.e(Constant.getLogTag(), "Failed to parse VMAP", e);
		}
		catch (final IOException e)
		{
			YoLog.e(Constant.getLogTag(), "Failed to parse VMAP", e);
		}
		
		// Reached on parse failure, and also when the document was not VMAP and held no advert
		// that Advert.create accepted.
		return null;
	}

	/**
	 * Internal stream data
	 *
	 */
	private static class StreamData
	{
		/**
		 * Every field here is filled only from attributes of the velnodex:Stream start tag.
		 */
		private String mSessionIdentifier;
		/**
		 * Stream duration in milliseconds, as converted by ConversionUtils.timeStringtoMillis. It
		 * stays 0 when the duration attribute is missing or empty.
		 */
		private int mDuration;
		/**
		 * Program date-time bounds, parsed only when both pdtstart and pdtend are present.
		 */
		private Date mPdtStart;
		private Date mPdtEnd;
		private String mHostNode;
		private String mHostSuffix;		
	}

	/**
	 * Internal adbreak data
	 *
	 */

	private static class AdbreakData
	{
		/**
		 * Adverts built at each closing Ad. Under VMAP they belong to the enclosing vmap:AdBreak;
		 * otherwise they become the single made-up break.
		 */
		private List mAdverts = new ArrayList();
		/**
		 * Keyed by vmap:Tracking event name; each value gathers every URL seen for that event.
		 */
		private Map mTimeBasedTrackingMap = new HashMap();
		/**
		 * Event attribute of the most recent vmap:Tracking start tag, read when that tag closes.
		 */
		private String mTrackingEvent;
		private long mStart;
		/**
		 * Under VMAP this comes from the velnodex:AdBreak duration attribute. For bare VAST it is
		 * the running total of advert durations.
		 */
		private int mDuration;
		private String mPosition;
		private String mBreakId;
		
		/**
		 * Fresh collections are allocated instead of emptying the old ones, so a list or map
		 * already handed to a built AdBreak is not altered by the next break's data.
		 */
		void clear()
		{	
			mAdverts = new ArrayList();
			mTimeBasedTrackingMap = new HashMap();
			mTrackingEvent = null;
			mStart = 0;
			mDuration = 0;
			mPosition = null;
			mBreakId = null;	
		}
	}

	/**
	 * Internal advert data
	 *
	 */
	private static class AdvertData
	{
		/**
		 * Selects which map a closing Tracking element feeds. It starts as null and becomes LINEAR
		 * on the first clear; the Linear, NonLinearAds and CompanionAds start tags switch it.
		 */
		private CreativeType mCurrentCreativeType;
		private LinearCreative mLinearCreative;
		/**
		 * Root Extensions node, set when the advert's Extensions element closes.
		 */
		private XmlNode mExtensions;
		private Pricing mPricing;
		private NonLinearAds mNonLinearAds;
		private CompanionAds mCompanionAds;
		/**
		 * Holds the open Extensions container and, while capture is on, the Extension node and any
		 * of its open descendants.
		 */
		private List mExtensionStack = new ArrayList();
		/**
		 * Kept as the raw text of the Duration element. Tracking progress offsets given as times
		 * are divided by this value after both are converted to milliseconds.
		 */
		private String mDuration;
		private int mSequence;
		private int mTargetDuration;
		private String mDescription;
		private String mTitle;
		private String mAdvertiser;
		private String mSurveyUrl;
		private AdSystem mAdSystem;
		private String mAdSystemVersion;
		private String mPricingModel;
		private String mPricingCurrency;
		private TrackingReport mImpressions;
		private String mId;
		private String mErrorUrl;
		/**
		 * True only when the trimmed AdTitle is exactly filler.
		 */
		private boolean mFiller;
		/**
		 * Outermost AdWrapper seen so far; each new AdWrapper wraps the previous one as its child.
		 */
		private AdvertWrapper mTopLevelWrapper;
		
		private AdvertData()
		{
		}
		
		/**
		 * Called after each closing Ad, so no field leaks into the next advert in the same
		 * document.
		 */
		void clear()
		{
			mCurrentCreativeType = CreativeType.LINEAR;
			mLinearCreative = null;
			mExtensions = null;
			mNonLinearAds = null;
			mCompanionAds = null;
			mExtensionStack = new ArrayList();
			mDuration = null;
			mSequence = 0;
			mPricing = null;
			mDescription = null;
			mTitle = null;
			mAdvertiser = null;
			mSurveyUrl = null;
			mAdSystem = null;
			mAdSystemVersion = null;
			mPricingModel = null;
			mPricingCurrency = null;
			mImpressions = null;
			mId = null;
			mErrorUrl = null;
			mFiller = false;
			mTargetDuration = 0;
			mTopLevelWrapper = null;
		}
	}

	/**
	 * Internal nonlinearads data
	 *
	 */
	private static class NonLinearAdsData
	{
		/**
		 * Nonlinear tracking events that are not time-based, keyed by event name; time-based ones
		 * go to the map below.
		 */
		private Map mTrackingMap = new HashMap();
		private Map mTimeBasedTrackingMap = new HashMap();
		private List mNonLinearCreatives = new ArrayList();
		
		/**
		 * Allocates fresh collections, so the NonLinearAds object built from the previous ones
		 * keeps them.
		 */
		void clear()
		{
			mNonLinearCreatives = new ArrayList();
			mTrackingMap = new HashMap();
			mTimeBasedTrackingMap = new HashMap();
		}
	}

	/**
	 * Internal companionads data
	 *
	 */
	private static class CompanionAdsData
	{
		private List mCompanionCreatives = new ArrayList();
		/**
		 * Raw value of the CompanionAds required attribute, passed on without parsing.
		 */
		private String mRequired;
		
		void clear()
		{
			mCompanionCreatives = new ArrayList();
			mRequired = null;
		}
	}

	/**
	 * Internal creative data
	 *
	 */
	private static class CreativeData
	{
		/**
		 * Shared scratch state for whichever Linear, NonLinear or Companion element is open. The
		 * end tag of each one builds its creative from these fields and then calls clear.
		 */
		private String mAdvertId;
		private String mCreativeId;
		private String mChildId;
		private int mSequence;
		private String mAdParameters;
		private String mStaticResourceCreativeType;
		/**
		 * Event of the latest Tracking start tag; progress events are rewritten here to carry
		 * their fraction.
		 */
		private String mTrackingEvent;
		/**
		 * True when the creative's HTMLResource had xmlEncoded set to true in any case, or to 1.
		 */
		private boolean mHTMLResourceEncoded;
		
		// companion
		private String mAltText;
		private int mWidth;
		private int mHeight;
		private int mExpandedWidth;
		private int mExpandedHeight;
		private int mAssetWidth;
		private int mAssetHeight;
		
		// nonlinear
		private boolean mNonLinearScalable;
		/**
		 * Defaults to true, both here and in clear, when the attribute is absent or cannot be
		 * parsed.
		 */
		private boolean mNonLinearMaintainAspectRatio = true;
		private String mNonLinearApiFramework;
		private int mNonLinearMinimumDuration;
		
		// linear
		private Map mTrackingMap = new HashMap();
		/**
		 * Text of the last MediaFile to close, so when there are several MediaFile elements the
		 * final one wins.
		 */
		private String mCurrentAssetUri;
		private List mIcons = new ArrayList();
		private List mClickThroughTrackings = new ArrayList();
		/**
		 * Capture stack for CreativeExtensions, used the same way as the advert stack.
		 */
		private List mExtensionStack = new ArrayList();
		private XmlNode mExtensions;
		private String mClickThroughUrl;
		private String mApiFramework;
		private String mSkipOffset;
		private Map mTimeBasedTrackingMap = new HashMap();
		/**
		 * URLs from CustomClick elements. Linear and NonLinear pass these on; Companion does not.
		 */
		private List mClickThroughCustoms = new ArrayList();
		/**
		 * Holds at most one resource per Resource.ResourceType; a later resource of the same type
		 * replaces the earlier one.
		 */
		private Map mResources = new HashMap();		
		private String mAdSlotId;
		
		// Interactive Unit
		private String mIUApiFramework;
		private String mIUSource;
		private String mIUMIMEType;
		
		private CreativeData()
		{
		}
		
		/**
		 * Called after each Linear, NonLinear and Companion end tag. mNonLinearMaintainAspectRatio
		 * is reset to true to match its declared default.
		 */
		void clear()
		{
			mClickThroughUrl = null;
			mClickThroughTrackings = new ArrayList();
			mClickThroughCustoms = new ArrayList();
			mResources = new HashMap();
			mExtensionStack = new ArrayList();
			mExtensions = null;
			mTrackingMap = new HashMap();
			mTimeBasedTrackingMap = new HashMap();
			mIcons = new ArrayList();
			mCurrentAssetUri = null;
			mSkipOffset = null;
			mAdvertId = null;
			mCreativeId = null;
			mChildId = null;
			mSequence = 0;
			mAdParameters = null;
			mStaticResourceCreativeType = null;
			mTrackingEvent = null;
			mHTMLResourceEncoded = false;
			mWidth = 0;
			mHeight = 0;
			mExpandedWidth = 0;
			mExpandedHeight = 0;
			mAssetWidth = 0;
			mAssetHeight = 0;
			mNonLinearScalable = false;
			mNonLinearMaintainAspectRatio = true;
			mNonLinearApiFramework = null;
			mNonLinearMinimumDuration = 0;
			mAltText = null;
			mApiFramework = null;
			mAdSlotId = null;
			mIUApiFramework = null;
			mIUMIMEType = null;
			mIUSource = null;
		}
	}

	/**
	 * Internal industryicon data
	 *
	 */
	private static class IconData
	{
		/**
		 * Resources of the icon currently open. The resource end tags route here instead of to the
		 * creative only while mProgram is non-null.
		 */
		private Map mResources = new HashMap();
		private List mClickTrackings = new ArrayList();
		private List mViewTrackings = new ArrayList();
		/**
		 * Copied from the Icon program attribute. A non-null value is how resource tags know they
		 * are inside an icon.
		 */
		private String mProgram;
		private String mStaticResourceCreativeType;
		private String mXPosition;
		private String mYPosition;
		private String mOffset;
		private String mDuration;
		private String mClickThroughUrl;
		private String mApiFramework;
		private boolean mHTMLResourceEncoded;
		private int mWidth;
		private int mHeight;
		
		private IconData()
		{
		}
		
		/**
		 * Called after each closing Icon. Setting mProgram back to null routes later resources
		 * back to the creative.
		 */
		void clear()
		{
			mProgram = null;
			mWidth = 0;
			mHeight = 0;
			mXPosition = null;
			mYPosition = null;
			mOffset = null;
			mDuration = null;
			mApiFramework = null;
			mResources = new HashMap();
			mClickThroughUrl = null;
			mStaticResourceCreativeType = null;
			mClickTrackings = new ArrayList();
			mViewTrackings = new ArrayList();
			mHTMLResourceEncoded = false;
		}
	}

	/**
	 * Chooses how closing Tracking elements are routed; see the Tracking case in onEndElement.
	 */
	private enum CreativeType
	{
		LINEAR, NONLINEAR, COMPANION
	}

	/**
	 * Receives parser events in document order and holds all parse state. One instance serves a
	 * single document and is never reset between documents.
	 */
	private static class AnalyticHandler
    {
    	/**
    	 * Completed VMAP breaks in document order, including breaks that hold no adverts.
    	 */
    	final private List mAdBreaks = new ArrayList();
    	private boolean mIsVmap;
    	
		/**
		 * Text of the latest TEXT event. It is reset to null after every end tag except those
		 * dropped while a nonlinear break is ignored, so an element without text never sees text
		 * left by an earlier sibling.
		 */
		private String mCharacters = null;
		private Session mSession;
		/**
		 * While true, every event is dropped until the closing vmap:AdBreak.
		 */
		private boolean mIgnoringNonlinearAdBreak;
		/**
		 * While either capture flag is true, start tags become raw XmlNode entries instead of
		 * being interpreted.
		 */
		private boolean mProcessingAdvertExtensions;
		private boolean mProcessingCreativeExtensions; // set while processing extensions under a creative, separately from the advert extensions
		
		// Parsing state data
		private StreamData mStreamData = new StreamData();
		AdbreakData mAdbreakData = new AdbreakData();
		AdvertData mAdvertData = new AdvertData();
		NonLinearAdsData mNonLinearAdsData = new NonLinearAdsData();
		CompanionAdsData mCompanionAdsData = new CompanionAdsData();
		CreativeData mCreativeData = new CreativeData();
		IconData mIconData = new IconData();
		
		AnalyticHandler(final Session session)
		{
			mSession = session;
		}

		/**
		 * Returns trimmed text, or null when no text arrived. Whitespace-only text yields an empty
		 * string rather than null.
		 */
		private String getCharacters()
		{
			if (!TextUtils.isEmpty(mCharacters)) {
				return mCharacters.trim();
			}
			return null;
		}

		/**
		 * Exact, case-sensitive match; any other or missing breakType is treated as linear.
		 */
		private boolean isNonLinearBreak(final String breakType)
		{
			return "nonlinear".equals(breakType);
		}

		/**
		 * Pops an extension node off the advert or creative extension stack, and either adds it to its parent's
		 * list of children or stores it as the root extensions node
		 * @param isFromAdvert true to use the advert stack, false to use the creative stack.
		 * @param finished a boolean to specify if this node is finished or not.
		 */
		private void pop(final boolean isFromAdvert, final boolean finished)
		{
			List extensionStack;
			if(isFromAdvert)
				
				extensionStack = mAdvertData.mExtensionStack;
			else
				extensionStack = mCreativeData.mExtensionStack;
			
			// Precondition: the chosen stack is not empty. With finished set it must hold at least
			// two nodes, so that a parent sits below the top.
			final int lastStackIndex = extensionStack.size()-1;
			final XmlNode node = (XmlNode) extensionStack.get(lastStackIndex);
			extensionStack.remove(lastStackIndex);
			// A finished node becomes a child of the node directly under it. For example, with the
			// stack [Extensions, Extension, Foo], popping Foo adds it to Extension and leaves two
			// nodes.
			if (finished) {
				final int parentNodeIndex = lastStackIndex - 1;
				final XmlNode parentNode = (XmlNode) extensionStack.get(parentNodeIndex);
				parentNode.addChild(node);
			} else {
				// An unfinished pop is used for the outer Extensions or CreativeExtensions
				// container, which becomes the root node handed to the advert or creative.
				if(isFromAdvert)
					mAdvertData.mExtensions = node;
				else
					mCreativeData.mExtensions = node;
			}
		}
		
		/**
		 * Turns the scratch data for the closing element into model objects. Which branch runs
		 * depends on the ignore and capture flags set by earlier start tags.
		 */
		void onEndElement(final String name)
		{
			if (mIgnoringNonlinearAdBreak) {
				// Only this closing tag ends the ignore. All nested tags inside the skipped break
				// are dropped without touching any scratch data.
				if (name.equals("vmap:AdBreak")) {
					YoLog.w(Constant.getLogTag(), "Finished ignoring nonlinear break");
					mIgnoringNonlinearAdBreak = false;
				}
				return;
			}
			else if (mProcessingAdvertExtensions || mProcessingCreativeExtensions)
			{
				// Advert capture wins when both flags are set.
				final List extensionStack = mProcessingAdvertExtensions == true ? mAdvertData.mExtensionStack : mCreativeData.mExtensionStack;
				int stackSize = extensionStack.size();
				// With two nodes left (the container and the Extension), any end tag is taken as
				// the Extension's own end. For example, in Extensions, Extension, Foo: the end of
				// Foo pops Foo into Extension, the end of Extension pops Extension into
				// Extensions, and the normal Extensions case then stores the container as root.
				if (stackSize == 2) {
					// The outer extensions node and the extension node are left:
					// attach the extension to its parent and stop processing extensions
					pop(mProcessingAdvertExtensions, true);
					mProcessingAdvertExtensions = false;
					mProcessingCreativeExtensions = false;
				}
				else
				{
					// Deeper end tags pop only when the name matches the open node on top, so a
					// mismatched tag leaves the stack unchanged.
					if (stackSize > 0 && name.equals(((XmlNode) extensionStack.get(stackSize - 1)).getName()))
					{
						pop(mProcessingAdvertExtensions, true);
					}
				}
				
				mCharacters = null; // Reset characters if we're in extensions to avoid
									// characters in the middle of nested elements
									// effecting the parse
				return;
			}
			
			// Normal interpretation. Most cases copy trimmed text into scratch fields, and the
			// container cases build a model object and clear the matching scratch data.
			switch (name)
			{
				case "Linear":
				{
					// Custom clicks from CustomClick are included for linear creatives.
					final VideoClicks clickthrough = new VideoClicks(mCreativeData.mClickThroughUrl, mCreativeData.mClickThroughTrackings, mCreativeData.mClickThroughCustoms);
					InteractiveUnit interactiveUnit = null;
					// An interactive unit is built only when a VPAID MediaFile was seen inside
					// this Linear.
					if(!TextUtils.isEmpty(mCreativeData.mIUApiFramework) && mCreativeData.mIUApiFramework.equalsIgnoreCase("VPAID"))
					{
						interactiveUnit = new InteractiveUnit(mCreativeData.mIUSource, mCreativeData.mIUMIMEType, mCreativeData.mIUApiFramework);
					}
					mAdvertData.mLinearCreative = new LinearCreative(mCreativeData.mCreativeId, mCreativeData.mAdvertId, mCreativeData.mSequence, mCreativeData.mSkipOffset, mCreativeData.mAdParameters, mCreativeData.mTimeBasedTrackingMap, mCreativeData.mTrackingMap, clickthrough, mCreativeData.mIcons, mCreativeData.mCurrentAssetUri, interactiveUnit, mCreativeData.mExtensions);
					// Clearing here removes every field a Linear child set before the next
					// creative starts.
					mCreativeData.clear();
					break;
				}
				case "Duration":
				{
					mAdvertData.mDuration = getCharacters();
					break;
				}
				case "Survey":
				{
					mAdvertData.mSurveyUrl = getCharacters();
					break;
				}
				case "AdSystem":
				{
					// The version was stored when AdSystem opened, so the text and the version are
					// joined here.
					mAdvertData.mAdSystem = new AdSystem(getCharacters(), mAdvertData.mAdSystemVersion);
					break;
				}
				case "AdParameters":
				{
					mCreativeData.mAdParameters = getCharacters();
					break;
				}
				case "IconClickTracking":
				{
					if (!TextUtils.isEmpty(mCharacters)) {
						mIconData.mClickTrackings.add(mCharacters.trim());
					}
					else {
						YoLog.w(Constant.getLogTag(), "Discarding empty Icon click tracking URL");
					}
					break;
				}
				case "IconViewTracking":
				{
					if (!TextUtils.isEmpty(mCharacters)) {
						mIconData.mViewTrackings.add(mCharacters.trim());
					}
					else {
						YoLog.w(Constant.getLogTag(), "Discarding empty Icon view tracking URL");
					}
					break;
				}
				case "NonLinearClickThrough":
				case "ClickThrough":
				case "CompanionClickThrough":
				{
					// All three click-through forms share one slot; the last one to close before
					// the creative ends wins.
					mCreativeData.mClickThroughUrl = getCharacters();
					break;
				}
				case "CreativeExtensions":
				case "Extensions":
					// Extensions closes the advert stack and CreativeExtensions closes the
					// creative stack. The container left alone on the stack becomes the root node.
					pop(name.equals("Extensions"), false);
					break;
				case "NonLinearAds":
				{
					// The group is stored on the advert and the scratch group is reset; a second
					// NonLinearAds in the same Ad replaces the first.
					mAdvertData.mNonLinearAds = new NonLinearAds(mNonLinearAdsData.mTrackingMap, mNonLinearAdsData.mTimeBasedTrackingMap, mNonLinearAdsData.mNonLinearCreatives);
					mNonLinearAdsData.clear();
					break;
				}
				case "MediaFile":
				{	
					// For a VPAID media file the source is kept only from the first such
					// MediaFile, while mCurrentAssetUri is overwritten by every MediaFile.
					if(!TextUtils.isEmpty(mCreativeData.mIUApiFramework) && mCreativeData.mIUApiFramework.equalsIgnoreCase("VPAID"))
					{
						if(TextUtils.isEmpty(mCreativeData.mIUSource))
						{
							mCreativeData.mIUSource = getCharacters();
						}
					}
					mCreativeData.mCurrentAssetUri = getCharacters();
					break;
				}
				case "CustomClick":
				{
					if (!TextUtils.isEmpty(mCharacters)) {
						mCreativeData.mClickThroughCustoms.add(mCharacters.trim());
					}
					else {
						YoLog.w(Constant.getLogTag(), "Discarding empty custom click URL");
					}
					break;
				}
				case "Description":
				{
					mAdvertData.mDescription = getCharacters();
					break;
				}
				case "Ad":
				{
					// Advert.create receives everything gathered for this Ad and may return null.
					// The user agent comes from the session.
					final Advert advert = Advert.create(
							mAdvertData.mId, 
							mAdvertData.mDuration, 
							mAdvertData.mSequence, 
							mAdvertData.mPricing, 
							mAdvertData.mDescription, 
							mAdvertData.mTitle, 
							mAdvertData.mAdvertiser,
							mAdvertData.mSurveyUrl, 
							mAdvertData.mErrorUrl, 
							mAdvertData.mAdSystem, 
							mAdvertData.mLinearCreative, 
							mAdvertData.mNonLinearAds, 
							mAdvertData.mCompanionAds, 
							mAdvertData.mImpressions, 
							mAdvertData.mFiller, 
							mSession.getSessionProperties().getUserAgent(), 
							mAdvertData.mTopLevelWrapper,
							mAdvertData.mExtensions, 
							mAdvertData.mTargetDuration);
					if(advert != null) {
						// The session is handed to the interactive unit before postParse runs.
						if(advert.hasLinearInteractiveUnit()) {
							advert.getLinearCreative().getInteractiveUnit().setSession(mSession);
						}
						advert.postParse();
						mAdbreakData.mAdverts.add(advert);
						// For a bare VAST payload, the break duration is the sum of its advert
						// durations. Under VMAP the duration comes from the velnodex:AdBreak
						// attribute instead.
						if (!mIsVmap) {
							mAdbreakData.mDuration += advert.getDuration();
						}
					}
					else {
						// A rejected advert is reported only when it carried an Error URL.
						if (mAdvertData.mErrorUrl != null) {
							// Report error code 100 for an advert that could not be created
							final String errorUrl = mAdvertData.mErrorUrl;
							// The request runs at once on its own thread, not on the parsing
							// thread. Calling shutdown right after scheduling lets that task
							// finish and then ends the thread.
							final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
							executor.schedule(new Runnable() 
							{
								@Override
								public void run() {
									// Every occurrence of the placeholder is replaced, and
									// redirects are limited by the session setting.
									HttpConnection.getForget(new HttpRequest(
										errorUrl.replace("[ERRORCODE]", "100"), 
										mSession.getSessionProperties().getUserAgent(), 
										mSession.getSessionProperties().getMaxNumberOfHttpRedirects()));
								}
							}, 0, TimeUnit.MILLISECONDS);
							executor.shutdown();
						}
					}
					// Advert scratch data is cleared whether or not the advert was built.
					mAdvertData.clear();
					break;
				}
				case "Icon":
				{
					// Icon click data is attached only when an IconClickThrough URL exists.
					// Without it, icon click trackings are dropped along with the icon data.
					VideoClicks clicks = null;
					if (!TextUtils.isEmpty(mIconData.mClickThroughUrl))
						clicks = new VideoClicks(mIconData.mClickThroughUrl, mIconData.mClickTrackings, new ArrayList());
					final IndustryIcon icon = new IndustryIcon(mIconData.mProgram, mIconData.mWidth, mIconData.mHeight, mIconData.mXPosition, mIconData.mYPosition, mIconData.mOffset, mIconData.mDuration, mIconData.mApiFramework, mIconData.mResources, clicks, mIconData.mViewTrackings);
					// Icons belong to the creative currently open and reach it through
					// mCreativeData.mIcons.
					mCreativeData.mIcons.add(icon);
					mIconData.clear();
					break;
				}
				case "Error":
				{
					mAdvertData.mErrorUrl = getCharacters();
					break;
				}
				case "vmap:AdBreak":
				{
					// The break is built even when it holds no adverts; setAdverts is skipped for
					// an empty list.
					final AdBreak adbreak = new AdBreak(mAdbreakData.mStart, mAdbreakData.mDuration, mAdbreakData.mTimeBasedTrackingMap, mAdbreakData.mPosition, mAdbreakData.mBreakId);
					if (!mAdbreakData.mAdverts.isEmpty()) {
						adbreak.setAdverts(mAdbreakData.mAdverts);
					}
					mAdBreaks.add(adbreak);
					// clear swaps in fresh collections, so this break keeps the adverts and
					// tracking map it was given.
					mAdbreakData.clear();
					break;
				}
				case "AdTitle":
				{
					mAdvertData.mTitle = getCharacters();
					// Case-sensitive exact match on the trimmed title.
					if (mAdvertData.mTitle != null && mAdvertData.mTitle.equals("filler")) {
						mAdvertData.mFiller = true;
					}
					break;
				}
				case "Companion":
				{
					// Companion creatives take no custom click list, so null is passed for it.
					final VideoClicks clicks = new VideoClicks(mCreativeData.mClickThroughUrl, mCreativeData.mClickThroughTrackings, null);
					final CompanionCreative creative = new CompanionCreative(mCreativeData.mCreativeId, mCreativeData.mChildId, mCreativeData.mAdvertId, mCreativeData.mSequence, mCreativeData.mAdParameters, mCreativeData.mAltText, mCreativeData.mAdSlotId, clicks, mCreativeData.mTimeBasedTrackingMap, mCreativeData.mResources, mCreativeData.mWidth, mCreativeData.mHeight, mCreativeData.mExpandedWidth, mCreativeData.mExpandedHeight, mCreativeData.mAssetWidth, mCreativeData.mAssetHeight, mCreativeData.mApiFramework, mCreativeData.mExtensions);
					mCompanionAdsData.mCompanionCreatives.add(creative);
					mCreativeData.clear();
					break;
				}
				case "iFrameResource":
				{
					// The creative-side resource follows the session's nonlinear prefetch setting;
					// icon resources are built with false.
					if (mIconData.mProgram == null) 
						mCreativeData.mResources.put(Resource.ResourceType.IFRAME, new IframeResource(getCharacters(), mSession.getSessionProperties().getPrefetchNonlinearResources()));
					else 
						mIconData.mResources.put(Resource.ResourceType.IFRAME, new IframeResource(getCharacters(), false));
					break;
				}
				case "StaticResource":
				{
					// Same routing as iFrameResource, using the creativeType captured on the start
					// tag.
					if (mIconData.mProgram == null) 
						mCreativeData.mResources.put(Resource.ResourceType.STATIC, new StaticResource(mCreativeData.mStaticResourceCreativeType, getCharacters(), mSession.getSessionProperties().getPrefetchNonlinearResources()));
					else 
						mIconData.mResources.put(Resource.ResourceType.STATIC, new StaticResource(mIconData.mStaticResourceCreativeType, getCharacters(), false));
					break;
				}
				case "AltText":
				{
					mCreativeData.mAltText = getCharacters();
					break;
				}
				case "CompanionAds":
				{
					// required is passed through as the raw attribute string.
					mAdvertData.mCompanionAds = new CompanionAds(mCompanionAdsData.mRequired, mCompanionAdsData.mCompanionCreatives);
					mCompanionAdsData.clear();
					break;
				}
				case "Tracking":
				{
					// A Tracking element without an "event" attribute is discarded.
					if (mCreativeData.mTrackingEvent == null) {
						break;
					}
					// Linear creatives split tracking into time-based and other events. Nonlinear
					// and companion events are kept only when TrackingReport accepts them for that
					// kind, and companion events always go to the creative's time-based map.
					if (!TextUtils.isEmpty(mCharacters)) {
						Map map = null;
						if (mAdvertData.mCurrentCreativeType == CreativeType.LINEAR) {
							if (!TrackingReport.isTimeBased(mCreativeData.mTrackingEvent))
								map = mCreativeData.mTrackingMap;
							else
								map = mCreativeData.mTimeBasedTrackingMap;
						}
						else if (mAdvertData.mCurrentCreativeType == CreativeType.NONLINEAR && TrackingReport.isValidNonLinearEvent(mCreativeData.mTrackingEvent)) {
							if (TrackingReport.isTimeBased(mCreativeData.mTrackingEvent))
								map = mNonLinearAdsData.mTimeBasedTrackingMap;
							else
								map = mNonLinearAdsData.mTrackingMap;
						}
						else if (mAdvertData.mCurrentCreativeType == CreativeType.COMPANION && TrackingReport.isValidCompanionEvent(mCreativeData.mTrackingEvent)) {
							map = mCreativeData.mTimeBasedTrackingMap;
						}
						if (map != null) {
							// URLs are grouped per event key; for example, two start trackings
							// give one report with two URLs. Each report records the advert id
							// known at the time.
							TrackingReport report = (TrackingReport) map.get(mCreativeData.mTrackingEvent);
							if (report == null) {
								report = new TrackingReport(mCreativeData.mTrackingEvent, mAdvertData.mId);
								map.put(mCreativeData.mTrackingEvent, report);
							}
							report.addTrackingUrl(mCharacters.trim());
						}
					}
					else {
						YoLog.w(Constant.getLogTag(), "Discarding empty tracking URL");
					}
					break;
				}
				case "Pricing":
				{
					// The Pricing text is the value. Currency and model come from the start tag,
					// and the model is already upper-cased.
					mAdvertData.mPricing = new Pricing(getCharacters(), mAdvertData.mPricingCurrency, mAdvertData.mPricingModel);
					break;
				}
				case "IconClickThrough":
				{
					mIconData.mClickThroughUrl = getCharacters();
					break;
				}
				case "vmap:Tracking":
				{
					// A vmap:Tracking element without an "event" attribute is discarded.
					if(mAdbreakData.mTrackingEvent == null) {
						break;
					}
					if(mAdbreakData.mTrackingEvent.equals("error")) {
						YoLog.d(64, com.velnodex.util.Constant.getLogTag(), "Discarding vmap event of type 'error'");
						break;
					}
							
					if (!TextUtils.isEmpty(mCharacters)) {
						// One report per VMAP event name is shared by all its URLs, and it carries
						// an empty advert id.
						TrackingReport report = (TrackingReport) mAdbreakData.mTimeBasedTrackingMap.get(mAdbreakData.mTrackingEvent);
						if (report == null) {
							report = new TrackingReport(mAdbreakData.mTrackingEvent, "");
							mAdbreakData.mTimeBasedTrackingMap.put(mAdbreakData.mTrackingEvent, report);
						}
						report.addTrackingUrl(mCharacters.trim());
					}
					else {
						YoLog.w(Constant.getLogTag(), "Discarding empty VMAP tracking URL");
					}
					break;
				}
				case "NonLinearClickTracking":
				case "CompanionClickTracking":
				case "ClickTracking":
				{
					if (!TextUtils.isEmpty(mCharacters)) {
						// All three click-tracking forms land in one list for the open creative.
						mCreativeData.mClickThroughTrackings.add(mCharacters.trim());
					}
					else {
						YoLog.w(Constant.getLogTag(), "Discarding empty click tracking URL (" + name + ")");
					}
					break;
				}
				case "HTMLResource":
				{
					// The encoding flag comes from the xmlEncoded attribute read when the tag
					// opened.
					if (mIconData.mProgram == null) 
						mCreativeData.mResources.put(Resource.ResourceType.HTML, new HtmlResource(getCharacters(), mCreativeData.mHTMLResourceEncoded));
					else
						mIconData.mResources.put(Resource.ResourceType.HTML, new HtmlResource(getCharacters(), mIconData.mHTMLResourceEncoded));
					break;
				}
				case "NonLinear":
				{
					final VideoClicks clicks = new VideoClicks(mCreativeData.mClickThroughUrl, mCreativeData.mClickThroughTrackings, mCreativeData.mClickThroughCustoms);
					// The finished creative joins the group's list, which the closing NonLinearAds
					// turns into a model object.
					final NonLinearCreative creative = new NonLinearCreative(mCreativeData.mCreativeId, mCreativeData.mChildId, mCreativeData.mAdvertId, mCreativeData.mSequence, mCreativeData.mAdParameters, clicks, mCreativeData.mResources, mCreativeData.mWidth, mCreativeData.mHeight, mCreativeData.mExpandedWidth, mCreativeData.mExpandedHeight, mCreativeData.mNonLinearScalable, mCreativeData.mNonLinearMaintainAspectRatio, mCreativeData.mNonLinearApiFramework, mCreativeData.mNonLinearMinimumDuration, mCreativeData.mExtensions);
					mNonLinearAdsData.mNonLinearCreatives.add(creative);
					mCreativeData.clear();
					break;
				}
				case "Advertiser":
				{
					mAdvertData.mAdvertiser = getCharacters();
					break;
				}
				case "Impression":
				{
					if (!TextUtils.isEmpty(mCharacters)) {
						if (mAdvertData.mImpressions == null) {
							// A single report gathers every Impression URL of the advert. It is
							// named after the element and tied to the id from the Ad start tag.
							mAdvertData.mImpressions = new TrackingReport(name, mAdvertData.mId);
						}
						mAdvertData.mImpressions.addTrackingUrl(mCharacters.trim());
					}
					else {
						YoLog.w(Constant.getLogTag(), "Discarding empty Impression");
					}
					break;
				}
			}
			// Text is used once: after any handled end tag it is cleared, so the next element sees
			// only the text that follows.
			mCharacters = null;
		}
	
	    /**
	     * Reads attributes into scratch data. It never builds model objects; that happens on the
	     * matching end tag.
	     */
	    void onStartElement(String name, HashMap attributes)
	    {
	    	if (mIgnoringNonlinearAdBreak) {
	    		return;
	    	}
	    	else if (mProcessingAdvertExtensions || mProcessingCreativeExtensions)
	    	{
	    		// While capture is on, every start tag, whatever its name, is pushed as a raw node
	    		// and nothing else is interpreted, so tags such as Tracking inside an Extension
	    		// never reach the switch.
	    		List extensionStack = mProcessingAdvertExtensions ? mAdvertData.mExtensionStack : mCreativeData.mExtensionStack;
	    		extensionStack.add(new XmlNode(name, attributes));
	    		return;
	    	}
			
    		switch (name)
    		{
    		case "Linear":
    		{
    			mAdvertData.mCurrentCreativeType = CreativeType.LINEAR;
    			// skipoffset is kept as the raw string.
    			mCreativeData.mSkipOffset = (String) attributes.get("skipoffset");
    			break;
    		}
    		case "AdSystem":
    		{
    			mAdvertData.mAdSystemVersion = (String) attributes.get("version");
    			break;
    		}
    		case "CreativeExtensions":
    		case "Extensions":
    		{
    			// The container is pushed without turning capture on; only an Extension or
    			// CreativeExtension child does that.
    			final List stack = name.equals("Extensions") ? mAdvertData.mExtensionStack : mCreativeData.mExtensionStack;
    			stack.add(new XmlNode(name, attributes));
				break;
    		}
    		case "NonLinearAds":
    		{
    			mAdvertData.mCurrentCreativeType = CreativeType.NONLINEAR;
    			break;
    		}
    		case "velnodex:AdBreak":
    		{
    			// Under VMAP this is the duration the break keeps, because closing Ads add to the
    			// break duration only for bare VAST.
    			mAdbreakData.mDuration = ConversionUtils.timeStringtoMillis((String) attributes.get("duration"));
    			mAdbreakData.mPosition = (String) attributes.get("position");
    			break;
    		}
    		case "MediaFile":
    		{
    			String apiFramework = (String) attributes.get("apiFramework");
    			// Only VPAID media files, matched in any case, record the MIME type and API
    			// framework for the interactive unit.
    			if(!TextUtils.isEmpty(apiFramework) && apiFramework.equalsIgnoreCase("VPAID"))
    			{
    				mCreativeData.mIUMIMEType = (String) attributes.get("type");
    				mCreativeData.mIUApiFramework = apiFramework;
    			}
    			break;
    		}
    		case "AdWrapper":
    		{
    			String id = (String) attributes.get("id");
    			String creativeId = (String) attributes.get("creativeId");
    			String adSystem = (String) attributes.get("AdSystem");
    			// Missing or empty attributes become empty strings, so the wrapper never receives
    			// null for them.
    			id = TextUtils.isEmpty(id) ? "" : id;
    			creativeId = TextUtils.isEmpty(creativeId) ? "" : creativeId;
    			adSystem = TextUtils.isEmpty(adSystem) ? "" : adSystem;
    			AdvertWrapper wrapper = new AdvertWrapper(id, creativeId, adSystem);
    			// Nesting runs outward: wrappers A then B leave B on top with A as its child.
    			if(mAdvertData.mTopLevelWrapper != null) {
    				wrapper.setChild(mAdvertData.mTopLevelWrapper);
    			}
    			mAdvertData.mTopLevelWrapper = wrapper;
    			break;
    		}
    		case "Ad":
    		{
    			mAdvertData.mId = (String) attributes.get("id");
    			// A missing or non-numeric sequence becomes 0.
    			final Integer sequence = ConversionUtils.toInteger((String) attributes.get("sequence"));
    			mAdvertData.mSequence = (sequence != null ? sequence.intValue() : 0);
    			break;
    		}
    		case "Icon":
    		{
    			// Icon sizes default to 0 when absent or not integers.
    			Integer tmpInt = ConversionUtils.toInteger((String) attributes.get("width"));
    			mIconData.mWidth = (tmpInt != null ? tmpInt.intValue() : 0);
    			tmpInt = ConversionUtils.toInteger((String) attributes.get("height"));
    			mIconData.mHeight = (tmpInt != null ? tmpInt.intValue() : 0);
    			// Setting program is what routes the following resource tags to the icon; an Icon
    			// without a program attribute leaves them on the creative.
    			mIconData.mProgram = (String) attributes.get("program");
    			mIconData.mXPosition = (String) attributes.get("xPosition");
    			mIconData.mYPosition = (String) attributes.get("yPosition");
    			mIconData.mOffset = (String) attributes.get("offset");
    			mIconData.mDuration = (String) attributes.get("duration");
    			mIconData.mApiFramework = (String) attributes.get("apiFramework");
    			break;
    		}
    		case "vmap:Tracking":
    		{
    			mAdbreakData.mTrackingEvent = (String) attributes.get("event");
    			break;
    		}
    		case "vmap:AdBreak":
    		{
    			final String breakid = (String) attributes.get("breakId");
    			// A nonlinear break turns on ignore mode, so its start offset, id and content are
    			// not recorded and no AdBreak is built for it.
    			if (isNonLinearBreak((String) attributes.get("breakType"))) {
    				YoLog.w(Constant.getLogTag(), "Found nonlinear adbreak:" + breakid + ", ignoring");
        			mIgnoringNonlinearAdBreak = true;
    			} else {
	    			// timeOffset is converted to milliseconds to become the break start.
	    			mAdbreakData.mStart = ConversionUtils.timeStringtoMillis((String) attributes.get("timeOffset"));
	    			mAdbreakData.mBreakId = breakid;
    			}
    			break;
    		}
    		case "Companion":
    		{
    			mCreativeData.mChildId = (String) attributes.get("id");
    			// A missing id gets a generated one from yo_1000 to yo_10999, because
    			// nextInt(10000) yields 0 to 9999.
    			if (TextUtils.isEmpty(mCreativeData.mChildId)) {
    				final Random random = new Random();
    				mCreativeData.mChildId = "yo_" + Integer.toString(1000 + random.nextInt(10000));
    			}
    			Integer tmpInt = ConversionUtils.toInteger((String) attributes.get("width"));
    			mCreativeData.mWidth = (tmpInt != null ? tmpInt.intValue() : 0);
    			tmpInt = ConversionUtils.toInteger((String) attributes.get("height"));
    			mCreativeData.mHeight = (tmpInt != null ? tmpInt.intValue() : 0);
    			tmpInt = ConversionUtils.toInteger((String) attributes.get("expandedWidth"));
    			mCreativeData.mExpandedWidth = (tmpInt != null ? tmpInt.intValue() : 0);
    			tmpInt = ConversionUtils.toInteger((String) attributes.get("expandedHeight"));
    			mCreativeData.mExpandedHeight = (tmpInt != null ? tmpInt.intValue() : 0);
    			tmpInt = ConversionUtils.toInteger((String) attributes.get("assetWidth"));
    			mCreativeData.mAssetWidth = (tmpInt != null ? tmpInt.intValue() : 0);
    			tmpInt = ConversionUtils.toInteger((String) attributes.get("assetHeight"));
    			mCreativeData.mAssetHeight = (tmpInt != null ? tmpInt.intValue() : 0);
    			mCreativeData.mAdSlotId = (String) attributes.get("adSlotId");
    			mCreativeData.mApiFramework = (String) attributes.get("apiFramework");
    			break;
    		}
    		case "StaticResource":
    		{
    			// creativeType is stored where the closing StaticResource will look for it, chosen
    			// by the same mProgram check.
    			if (mIconData.mProgram == null)
    				mCreativeData.mStaticResourceCreativeType = (String) attributes.get("creativeType");
    			else
    				mIconData.mStaticResourceCreativeType = (String) attributes.get("creativeType");
    			break;
    		}

    		case "CreativeExtension":
    		case "Extension":
    		{
    			final String type = (String) attributes.get("type");
    			// Extensions whose type contains "com.velnodex" are not captured. Every other
    			// Extension or CreativeExtension turns on raw node capture until its matching end
    			// tag.
    			if (!(type == null ? "" : type).contains("com.velnodex"))
    			{	    			
	    			// Extension starts advert capture and CreativeExtension starts creative
	    			// capture; the node sits on top of the container pushed earlier.
	    			if (name.equals("Extension")) { 
	    				final List stack = mAdvertData.mExtensionStack;
	    				stack.add(new XmlNode(name, attributes));
	    				mProcessingAdvertExtensions = true;
	    			}
	    			else {
	    				final List stack = mCreativeData.mExtensionStack;
	    				stack.add(new XmlNode(name, attributes));
	    				mProcessingCreativeExtensions = true;
	    			}
    			}
    			break;
    		}
    		case "velnodex:Stream":
    		{
    			// All stream fields come from this one tag; a second velnodex:Stream overwrites
    			// them.
    			mStreamData.mHostNode   = (String)attributes.get("urlDomain");
    			mStreamData.mHostSuffix = (String)attributes.get("urlSuffix");
    			mStreamData.mSessionIdentifier = (String) attributes.get("id");
    			String duration = (String)attributes.get("duration");
    			if (!TextUtils.isEmpty(duration)) {
    				mStreamData.mDuration = ConversionUtils.timeStringtoMillis(duration);
    			}
    			final String pdtStart = (String) attributes.get("pdtstart");
    			final String pdtEnd   = (String) attributes.get("pdtend");
    			// Dates are parsed only when both bounds are present. The pattern has millisecond
    			// precision and no zone, so the formatter's default time zone applies.
    			if (!TextUtils.isEmpty(pdtStart) && !TextUtils.isEmpty(pdtEnd)) {
    				final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ENGLISH);
    				// A parse failure is swallowed. If only pdtend fails, pdtStart keeps its newly
    				// parsed value and pdtEnd keeps its previous one.
    				try {
    					mStreamData.mPdtStart = dateFormat.parse((String) attributes.get("pdtstart"));
						mStreamData.mPdtEnd = dateFormat.parse((String) attributes.get("pdtend"));
					} catch (final ParseException e) {
					}
    			}
    			
    			break;
    		}
    		case "CompanionAds":
    		{
    			// Switching the type here routes later Tracking elements to companion handling.
    			mAdvertData.mCurrentCreativeType = CreativeType.COMPANION;
    			mCompanionAdsData.mRequired = (String) attributes.get("required");
    			break;
    		}
    		case "Tracking":
    		{
    			// A Tracking element without an "event" attribute leaves this null.
    			mCreativeData.mTrackingEvent = (String) attributes.get("event");
    			// Here is where we convert the percent/time progress events into absolutes
    			if ("progress".equals(mCreativeData.mTrackingEvent)) {
    				// Only progress events are rewritten; without an offset the key stays plain
    				// progress.
    				final String offset = (String) attributes.get("offset");
    				if (!TextUtils.isEmpty(offset)) {
    					float percent;
    					// The percent form drops the last character before parsing, and an
    					// unparseable number gives 0, which produces progress-0.0. The time form
    					// relies on the advert Duration having closed earlier in the document.
    					if (offset.contains("%")) {
    						final Float tmpFloat = ConversionUtils.toFloat(offset.substring(0, offset.length() - 1));
    						percent = (tmpFloat != null ? tmpFloat.floatValue() / 100 : 0);
    					}
    					else
    						percent = (float)(ConversionUtils.timeStringtoMillis(offset)) / ConversionUtils.timeStringtoMillis(mAdvertData.mDuration);
    					// A progress event is keyed by its fraction, so "progress" with offset
    					// "25%" becomes "progress-0.25". Offset "00:00:05" on a "00:00:20" advert
    					// duration gives 5000/20000 and also becomes "progress-0.25".
    					mCreativeData.mTrackingEvent += "-" + percent;
    				}
    			}
    			break;
    		}

    		case "Pricing":
    		{
    			final String model = (String)attributes.get("model");
				if (!TextUtils.isEmpty(model)) {
	    			// Upper-casing uses the default locale.
	    			mAdvertData.mPricingModel = model.toUpperCase();
				}
    			mAdvertData.mPricingCurrency = (String)attributes.get("currency");
    			break;    
    		}
    		case "vmap:VMAP":
    		{
    			// Switches both the payload type that parse returns and whether closing Ads add to
    			// the break duration.
    			mIsVmap = true;
    	    	break;
    		}
    		case "Creative":
    		{
    			// AdID and id come from the Creative element and are read by the creative that
    			// closes next.
    			mCreativeData.mAdvertId = (String) attributes.get("AdID");
    			mCreativeData.mCreativeId = (String) attributes.get("id");
    			final Integer sequence = ConversionUtils.toInteger((String) attributes.get("sequence"));
    			mCreativeData.mSequence = (sequence != null ? sequence.intValue() : 0);
    			break;
    		}
    		case "HTMLResource":
    		{	    			
	    		if(mIconData.mProgram == null){
	    			final String xmlEncodedAttribute = (String) attributes.get("xmlEncoded");
	    			// xmlEncoded counts as true for true in any case, or for 1; an absent
	    			// attribute leaves the flag as it was.
	    			if(xmlEncodedAttribute != null)
	    				mCreativeData.mHTMLResourceEncoded = xmlEncodedAttribute.equalsIgnoreCase("true") || xmlEncodedAttribute.equals("1");
	    		}		    			
	    		else {
	    			// Inside an icon, the creativeType is also taken from HTMLResource.
	    			mIconData.mStaticResourceCreativeType = (String) attributes.get("creativeType");
	    			final String xmlEncodedAttribute = (String) attributes.get("xmlEncoded");
	    			if(xmlEncodedAttribute != null)
	    				mIconData.mHTMLResourceEncoded = xmlEncodedAttribute.equalsIgnoreCase("true") || xmlEncodedAttribute.equals("1");
	    		}
    			break;
    		}
    		case "NonLinear":
    		{
    			// The id fallback and size parsing mirror the Companion case.
    			mCreativeData.mChildId = (String) attributes.get("id");
    			if (TextUtils.isEmpty(mCreativeData.mChildId)) {
    				final Random random = new Random();
    				mCreativeData.mChildId = "yo_" + Integer.toString(1000 + random.nextInt(10000));
    			}
    			Integer tmpInt = ConversionUtils.toInteger((String) attributes.get("width"));
    			mCreativeData.mWidth = (tmpInt != null ? tmpInt.intValue() : 0);
    			tmpInt = ConversionUtils.toInteger((String) attributes.get("height"));
    			mCreativeData.mHeight = (tmpInt != null ? tmpInt.intValue() : 0);
    			tmpInt = ConversionUtils.toInteger((String) attributes.get("expandedWidth"));
    			mCreativeData.mExpandedWidth = (tmpInt != null ? tmpInt.intValue() : 0);
    			tmpInt = ConversionUtils.toInteger((String) attributes.get("expandedHeight"));
    			mCreativeData.mExpandedHeight = (tmpInt != null ? tmpInt.intValue() : 0);
    			Boolean tmpBool = ConversionUtils.toBoolean((String) attributes.get("scalable"));
    			// scalable defaults to false when absent or unparseable.
    			mCreativeData.mNonLinearScalable = (tmpBool != null ? tmpBool.booleanValue() : false);
    			tmpBool = ConversionUtils.toBoolean((String) attributes.get("maintainAspectRatio"));
    			// A missing or unparseable maintainAspectRatio keeps the default of true.
    			mCreativeData.mNonLinearMaintainAspectRatio = (tmpBool != null ? tmpBool.booleanValue() : true);
    			break;
    		}
    		}
	    }
	
	    /**
	     * Keeps only the latest text event, replacing rather than appending. During capture,
	     * non-blank text also becomes the inner text of the open node on top of the stack.
	     */
	    void onTextData(String s)
	    {
	    	mCharacters = s;
	    	// Blank text between nested tags is skipped, so indentation never overwrites a node's
	    	// text.
	    	if ((mProcessingAdvertExtensions || mProcessingCreativeExtensions) && !TextUtils.isEmpty(getCharacters())) {
	    		List extensionStack = mProcessingAdvertExtensions ? mAdvertData.mExtensionStack : mCreativeData.mExtensionStack;
	    		if (!extensionStack.isEmpty()) {
	    			int lastIndex = extensionStack.size() - 1;
	    			XmlNode lastNode = (XmlNode)extensionStack.get(lastIndex);
	    			lastNode.setInnerText(getCharacters());
	    		}
	    	}
	    }
    }

	
}
