// Stand-in for an obfuscated outside type (g2.w_2), HttpCodec's request-body sink in the code; used as a type only.
package g2;

public class w_2 {
}
