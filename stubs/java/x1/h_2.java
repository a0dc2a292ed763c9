// Stand-in for an obfuscated outside type (x1.h_2), HttpCodec's call in the code; used as a type only.
package x1;

public class h_2 {
}
