/*
 * Named item list for one medias entry in MediaWithHeadlinesResponse.
 */
package app.contents;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * MediaWithHeadlinesResponse用
 */
public final class MediaGroupInfo implements Serializable {
  public String groupName;
  
  public ArrayList<ContentItem> items;
}
