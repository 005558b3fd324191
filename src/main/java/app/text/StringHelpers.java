/*
 * Small string-building helpers; concat and concatThree join their arguments in order, and
 * newBuilder starts a StringBuilder that holds value.
 */
package app.text;

import org.xmlpull.v1.XmlPullParser;

public class StringHelpers {
    public static String concat(String left, String right) {
        return left + right;
    }

    public static String concatThree(String left, String middle, String right) {
        return left + middle + right;
    }

    public static String appendParserPosition(XmlPullParser parser, StringBuilder builder, String prefix) {
        // Appends the parser's position first and prefix after it, then returns the whole builder
        // as text.
        builder.append(parser.getPositionDescription());
        builder.append(prefix);
        return builder.toString();
    }

    public static StringBuilder newBuilder(String value) {
        return new StringBuilder().append(value);
    }
}
