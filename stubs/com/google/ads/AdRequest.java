// Stand-in for the old AdMob SDK's AdRequest (com.google.ads), which no registry serves.
package com.google.ads;

public class AdRequest {
}
