package com.velnodex.hls;

import com.velnodex.util.Constant;
import com.velnodex.util.ConversionUtils;
import com.velnodex.util.YoLog;

import java.util.HashMap;
import java.util.Map;

public class TimedMetadata implements Comparable
{
  /** V-Type in HLS manifests to describe content type of the fragment. */
  public enum TypeWithinSegment
  {
    END("E", 2),
    MID("M", 1),
    START("S", 0);

    private static final Map KEY_MAP = new HashMap();

    static
    {
      for (TypeWithinSegment t : TypeWithinSegment.values())
      {
        KEY_MAP.put(t.mKey, t);
      }
    }

    public static TypeWithinSegment getForKey(final String key)
    {
      return (TypeWithinSegment)KEY_MAP.get(key);
    }

    private final String mKey;

    private final int mOrder;

    private TypeWithinSegment(final String key, final int order)
    {
      mKey = key;
      mOrder = order;
    }

    public boolean isInSequence(final TypeWithinSegment tws)
    {
      boolean retval;

      if (tws == null)
      {
        // no previous advert info, so this is the start of advertising!
        retval = true;
      }
      else
      {
        retval = ((mOrder - tws.mOrder) > 0);
        if ((this == MID) && ((mOrder - tws.mOrder) == 0))
        {
          retval = true;
        }
      }

      return retval;
    }
  }

  /**
   * Create metadata relating to a Programme.
   * 
   * @param yprgStr
   *        Programme id. (yprg)
   * @param offset
   *        Start position.
   * @return the metadata, or null if the programme id is missing.
   */
  public static TimedMetadata createFromMetadata(final String yprgStr, final float offset)
  {
    if (yprgStr == null)
    {
      YoLog.e(Constant.getLogTag(), "yprg is null");
      return null;
    }

    return new TimedMetadata(yprgStr, offset);
  }

  /**
   * Create metadata relating to an Advert, with no offset.
   */
  public static TimedMetadata createFromMetadata(final String midStr, final String yseqStr, final String ytypStr,
      final String ydurStr)
  {
    return createFromMetadata(midStr, yseqStr, ytypStr, ydurStr, 0f);
  }

  /**
   * Create metadata relating to an Advert.
   * 
   * @param midStr
   *        Media id. (ymid)
   * @param yseqStr
   *        Sequence number. (yseq)
   * @param ytypStr
   *        Fragment type. (ytyp)
   * @param ydurStr
   *        Duration. (ydur)
   * @param offset
   *        Offset added to the duration to give the start position.
   * @return the metadata, or null if any value is missing or cannot be interpreted.
   */
  public static TimedMetadata createFromMetadata(final String midStr, final String yseqStr, final String ytypStr,
      final String ydurStr, final float offset)
  {
    TimedMetadata retval = null;
    String errorMsg = null;
    do
    {
      if (midStr == null)
      {
        errorMsg = "ymid is null";
        break;
      }
      if (yseqStr == null)
      {
        errorMsg = "yseq is null";
        break;
      }
      if (ytypStr == null)
      {
        errorMsg = "ytyp is null";
        break;
      }
      if (ydurStr == null)
      {
        errorMsg = "ydur is null";
        break;
      }

      TypeWithinSegment ytyp = TypeWithinSegment.getForKey(decodeString(ytypStr));
      if (ytyp == null)
      {
        errorMsg = "Failed to interpret ytyp";
        break;
      }

      final String[] yseq = decodeString(yseqStr).split(":");
      if (yseq.length != 2)
      {
        errorMsg = "Failed to interpret yseq";
        break;
      }

      final int seqNumber = getIntegerFromString(yseq[0], Integer.MAX_VALUE).intValue();
      final int segCount = getIntegerFromString(yseq[1], Integer.MAX_VALUE).intValue();

      Float ydur = ConversionUtils.toFloat(decodeString(ydurStr));
      if (ydur == null)
      {
        ydur = Float.valueOf(Float.MAX_VALUE);
      }
      float endPosn = ((ydur.floatValue() != Float.MAX_VALUE ? (ydur.floatValue() + offset) : ydur.floatValue()));

      retval = new TimedMetadata(midStr, seqNumber, segCount, ytyp, ydur.floatValue(), endPosn);
    }
    while (false);

    if (errorMsg != null)
    {
      retval = null;
      YoLog.e(Constant.getLogTag(), errorMsg);
    }

    return retval;
  }

  /**
   * Decode metadata string by stripping a leading 0x03 character.
   * 
   * @param in
   *        Metadata string to decode.
   * @return unwrapped string
   */
  private static String decodeString(final String in)
  {
    String retval = in;

    if (retval != null && retval.length() > 0 && retval.charAt(0) == '\u0003')
    {
      retval = retval.substring(1);
    }

    return retval;
  }

  private static Integer getIntegerFromString(final String in, final Integer defaultValue)
  {
    Integer retval = null;

    try
    {
      retval = Integer.valueOf(in);
    }
    catch (Throwable t)
    {
      retval = defaultValue;
    }

    return retval;
  }

  private final String mMediaId;
  private final double mOffset;
  private final boolean mIsAdvert;
  private final String mProgrammeId;
  private final int mSegmentCount;
  private final int mSegmentNumber;
  private final double mStartPosition;
  private final long mTimestamp;
  private final TypeWithinSegment mTypeWithinSegment;
  
  /**
   * Create programme metadata.
   *
   * @param yprg
   *            Programme ID
   */
  public TimedMetadata(final String yprg, final double yminOffset)
  {
    mIsAdvert = false;

    mMediaId = null;
    mOffset = 0;
    mProgrammeId = decodeString(yprg);
    mSegmentCount = 0;
    mSegmentNumber = 0;
    mStartPosition = yminOffset;
    mTimestamp = System.currentTimeMillis();
    mTypeWithinSegment = null;

    YoLog.d(32, Constant.getLogTag(), toString());
  }

  /**
   * Create Advert metadata.
   *
   * @param mid
   *        Media ID
   * @param seqNumber
   *        Sequence number
   * @param segCount
   *        Segment count
   * @param type
   *        Advert type(start/middle/end)
   * @param offset
   *        Offset into the sequence.
   */
  public TimedMetadata(final String mid, final int seqNumber, final int segCount, final TypeWithinSegment type, final double offset, final double pos)
  {
    mIsAdvert = true;

    mMediaId = decodeString(mid);
    mOffset = offset;
    mProgrammeId = null;
    mSegmentCount = segCount;
    mSegmentNumber = seqNumber;
    mStartPosition = pos;
    mTimestamp = System.currentTimeMillis();
    mTypeWithinSegment = type;

    YoLog.d(32, Constant.getLogTag(), toString());
  }

  public int compareTo(TimedMetadata that)
  {
    return Double.compare(mStartPosition, that.mStartPosition);
  }

  @Override
  public int compareTo(Object that)
  {
    return compareTo((TimedMetadata)that);
  }

  @Override
  public boolean equals(final Object obj)
  {
    boolean retval = false;

    if (obj != null)
    {
      if (this == obj)
      {
        retval = true;

      }
      else if (getClass() == obj.getClass())
      {
        final TimedMetadata other = (TimedMetadata)obj;

        boolean eq = true;
        eq &= (mIsAdvert == other.mIsAdvert);

        eq &= ((mMediaId == null) ? (other.mMediaId == null) : mMediaId.equals(other.mMediaId));
        eq &= (Double.doubleToLongBits(mOffset) == Double.doubleToLongBits(other.mOffset));
        eq &= ((mProgrammeId == null) ? (other.mProgrammeId == null) : mProgrammeId.equals(other.mProgrammeId));
        eq &= (mSegmentCount == other.mSegmentCount);
        eq &= (mSegmentNumber == other.mSegmentNumber);
        eq &= (Double.doubleToLongBits(mStartPosition) == Double.doubleToLongBits(other.mStartPosition));
        eq &= (mTypeWithinSegment == other.mTypeWithinSegment);

        retval = eq;
      }
    }

    return retval;
  }

  public String getMediaId()
  {
    return mMediaId;
  }

  public double getOffset()
  {
    return mOffset;
  }

  public long getTimestamp()
  {
    return mTimestamp;
  }

  public TypeWithinSegment getTypeWithinSegment()
  {
    return mTypeWithinSegment;
  }

  @Override
  public int hashCode()
  {
    final int prime = 31;
    int result;
    
    result = prime + (mIsAdvert ? 1231 : 1237);
    result = prime * result + ((mMediaId == null) ? 0 : mMediaId.hashCode());
    result = prime * result + (int)(Double.doubleToLongBits(mOffset) ^ (Double.doubleToLongBits(mOffset) >>> 32));
    result = prime * result + ((mProgrammeId == null) ? 0 : mProgrammeId.hashCode());
    result = prime * result + mSegmentCount;
    result = prime * result + mSegmentNumber;
    result = prime * result + (int)(Double.doubleToLongBits(mStartPosition) ^ (Double.doubleToLongBits(mStartPosition) >>> 32)); 
    result = prime * result + ((mTypeWithinSegment == null) ? 0 : mTypeWithinSegment.hashCode());

    return result;
  }
  
  public boolean isAdvert()
  {
    return mIsAdvert;
  }

  public boolean isDuplicate(final TimedMetadata other)
  {
    return ((other != null)
        && (mMediaId.equals(other.mMediaId))
        && (mSegmentNumber == other.mSegmentNumber)
        && (mTypeWithinSegment == other.mTypeWithinSegment && mTypeWithinSegment != TypeWithinSegment.MID));
  }

  public boolean isFirstInSequence()
  {
    return ((mTypeWithinSegment == TypeWithinSegment.START) && (mSegmentNumber == 1));
  }

  /**
   * Check to see if we are in the same or immediate following sequence.
   * 
   * @param old
   *        Previous Metadata.
   * @return TRUE if we are in the same or next sequence, FALSE otherwise.
   */
  public boolean isInSequence(final TimedMetadata old)
  {
    boolean retval = true;

    if (old == null)
    {
      // no previous advert info, so this is the start of advertising!
      retval = true;

    }
    else if (!mMediaId.equals(old.mMediaId))
    {
      // mid has changed; only in sequence if this is the first segment
      retval = isFirstInSequence();
    }
    else
    {
      // mid is the same, so check it's the same sequence
      final int delta = mSegmentNumber - old.mSegmentNumber;

      if (delta == 0)
      {
        retval = mTypeWithinSegment.isInSequence(old.mTypeWithinSegment);
      }
      else
      {
        // yseq has advanced; any forward step counts as in sequence
        retval = (delta > 0);
      }
    }

    return retval;
  }

  public boolean isLastInSequence()
  {
    return getTypeWithinSegment() == TypeWithinSegment.END && isLastSegment();
  }

  public boolean isLastSegment()
  {
    return mSegmentNumber == mSegmentCount;
  }

  @Override
  public String toString()
  {
    StringBuilder b;

    if (isAdvert())
    {
      // @formatter:off

      b = new StringBuilder();
      b.append("AdvertMetadata [ @");
      b.append(String.format("%.1f", Double.valueOf(mStartPosition)));
      b.append(" / ");
      b.append(mMediaId);
      b.append(" / ");
      b.append(mSegmentNumber);
      b.append(":");
      b.append(mSegmentCount);
      b.append(" / ");
      b.append(mTypeWithinSegment);
      b.append(":");
      b.append(String.format("%.1f", Double.valueOf(mOffset)));

      // @formatter:on
    }
    else
    {
      b = new StringBuilder();
      b.append("ProgrammeMetadata [ @");
      b.append(String.format("%.1f", Double.valueOf(mStartPosition)));
      b.append(" / ");
      b.append(mProgrammeId);
    }

    b.append(" ]");

    return b.toString();
  }
}
