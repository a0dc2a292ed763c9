// Stand-in for an obfuscated outside type (k0.b_2), NativeBridge's listener in the code; used as a type only.
package k0;

public class b_2 {
}
