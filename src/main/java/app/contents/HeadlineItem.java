/*
 * Serializable pair of a headline message and its media code.
 */
package app.contents;

import java.io.Serializable;

/**
 * 見出しアイテム
 */
public final class HeadlineItem implements Serializable {
  public String message;
  
  public String mediaCode;
}
