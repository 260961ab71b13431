package app.contents;

import java.io.Serializable;

/**
 * 速報扱いテキスト
 */
public final class ShortTextItem implements Serializable
{
}
