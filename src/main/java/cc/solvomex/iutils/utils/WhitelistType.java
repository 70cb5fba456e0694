/*
 * Three whitelist modes, each carrying a name equal to its constant. getByName matches that name
 * ignoring case, so "local" gives LOCAL, and returns null when nothing matches.
 * getWhitelistTypeNames returns the names in declaration order in a new list.
 */
package cc.solvomex.iutils.utils;

import java.util.ArrayList;
import java.util.List;

public enum WhitelistType
{

    GLOBAL( "GLOBAL" ),
    LOCAL( "LOCAL" ),
    OFF( "OFF" );

    String name;

    WhitelistType ( String name )
    {
        this.name = name;
    }

    public String getName ()
    {
        return name;
    }

    public static WhitelistType getByName ( String name )
    {
        for ( WhitelistType value : values() )
        {
            if ( value.name.equalsIgnoreCase( name ) )
            {
                return value;
            }
        }
        return null;
    }

    public static List< String > getWhitelistTypeNames ()
    {
        List< String > types = new ArrayList<>();
        for ( WhitelistType value : values() )
        {
            types.add( value.getName() );
        }
        return types;
    }

}
