// Stand-in for the Papaya SDK (not served by any package registry): the social network regions.
package com.papaya.social;

public enum PPYSNSRegion
{
	GLOBAL
}
