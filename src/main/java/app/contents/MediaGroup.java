/*
 * Item list for one entry of the medias array in MediaListResponse.
 */
package app.contents;

import java.util.ArrayList;

/**
 * MediaListResponse用
 *
 */
public final class MediaGroup
{
	public ArrayList<ContentItem> items;

}
