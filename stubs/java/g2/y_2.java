// Stand-in for an obfuscated outside type (g2.y_2), HttpCodec's response-body source in the code; used as a type only.
package g2;

public class y_2 {
}
