// Stand-in for an obfuscated outside type (s1.e0_2), HttpCodec's stream in the code; used as a type only.
package s1;

public class e0_2 {
}
