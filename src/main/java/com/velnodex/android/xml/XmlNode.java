package com.velnodex.android.xml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Simple XML Node (Element)
 */
public class XmlNode
{
  /** Our name. */
  private String mName;

  /** Inner Text. */
  private String mText;

  /** Mapped attributes. */
  private HashMap mAttributes;

  /** Child nodes. */
  private ArrayList mChildren = new ArrayList();

  /**
   * Construct a named node with attributes.
   * 
   * @param name
   *        Node name.
   * @param attrs
   *        Node attributes.
   */
  XmlNode(String name, HashMap attrs)
  {
    // Attributes are copied, so later changes to the caller's map do not alter this node.
    mName = name;
    mAttributes = new HashMap(attrs);
  }
  
  /**
   * Add a child node.
   * 
   * @param child
   *        Child node.
   */
  void addChild(XmlNode child)
  {
    mChildren.add(child);
  }

  /**
   * Get attribute value.
   * 
   * @param key
   *        Attribute name.
   * @return Attribute value.
   */
  public String getAttribute(String key)
  {
    return (String)mAttributes.get(key);
  }

  /**
   * Get child nodes.
   * 
   * @return List of child XmlNode
   */
  public List<XmlNode> getChildren()
  {
    // Read-only view; children can only be added through addChild.
    return Collections.unmodifiableList(mChildren);
  }

  /**
   * Get inner text of element.
   * 
   * @return Inner text of element, delimited by - '<elem>' - and - '</elem>'
   */
  public String getInnerText()
  {
    return mText;
  }

  /**
   * Get node.
   * 
   * @return Node name.
   */
  public String getName()
  {
    return mName;
  }

  /**
   * Set inner text.
   * 
   * @param text
   *        Inner text.
   */
  void setInnerText(String text)
  {
    mText = text;
  }

  /**
   * Convert to string.
   * 
   * @return String representation of Node.
   */
  public String toString()
  {
    StringBuilder sb = new StringBuilder("<");
    sb.append(mName);

    // Attributes come out in HashMap order, so the output order is not guaranteed to match the
    // source.
    Set attr = mAttributes.entrySet();
    Iterator i = attr.iterator();
    while (i.hasNext())
    {
      Map.Entry e = (Map.Entry)i.next();
      sb.append(attributeToString((String)e.getKey(), (String)e.getValue()));
    }

    // A node with neither text nor children is written in self-closing form, e.g. "<a x="1"/>".
    if ((mChildren.size() == 0) && (mText == null))
    {
      sb.append("/>");
    }
    else
    {
      sb.append('>');

      // Text is written before all children, so text mixed between child elements is not kept in
      // place.
      if (mText != null)
      {
        sb.append(mText);
      }

      i = mChildren.iterator();
      while (i.hasNext())
      {
        XmlNode node = (XmlNode)i.next();
        sb.append(node.toString());
      }

      sb.append("</");
      sb.append(mName);
      sb.append('>');
    }

    return sb.toString();
  }

  /**
   * Convert attribute to string representation.
   * 
   * @param k
   *        Key
   * @param v
   *        Value
   * @return String representation of Attribute
   */
  private String attributeToString(String k, String v)
  {
    StringBuilder b = new StringBuilder(" ");

    b.append(k);
    b.append("=\"");
    // Values are written as given, without escaping quotes or ampersands.
    b.append(v);
    b.append('\"');

    return b.toString();
  }
}
