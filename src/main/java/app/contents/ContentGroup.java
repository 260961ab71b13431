/*
 * Serializable named list of content items, filled by ContentListResponse with one group per JSON
 * entry.
 */
package app.contents;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * ContentListResponse用
 */
public final class ContentGroup implements Serializable
{
	public String groupName;
	public ArrayList<ContentItem> contents;

}
