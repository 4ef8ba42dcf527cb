// Stand-in for the Codename One Android port, which is not available here: only the members
// that TVPortalActivity calls.
package com.codename1.impl.android;

public class bl {
}
