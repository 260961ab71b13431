/*
 * A single-method callback taking four strings and an int, held in PageViewerDialog.listener.
 */
package app.download;

public interface SelectionListener
{
  public abstract void onSelected(String paramString1, String paramString2, int paramInt, String paramString3, String paramString4);
}
