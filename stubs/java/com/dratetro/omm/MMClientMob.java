// Stand-in for the maker's media manager clip (a media manager is a server, not rebuilt here).
package com.dratetro.omm;

public class MMClientMob {
}
