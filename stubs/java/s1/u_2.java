// Stand-in for an obfuscated outside type (s1.u_2), HttpCodec's trailers in the code; used as a type only.
package s1;

public class u_2 {
}
