/*
 * Builds a skull item through chained calls. The constructor makes a one-item skull with the given
 * sub ID and takes its SkullMeta, and each setter edits that meta or the stack and returns the
 * builder. Meta changes reach the item only when build copies the meta onto the stack. build
 * returns the same stack every time, so a setAmount after build also changes an item already
 * handed out.
 */
package cc.solvomex.iutils.utils;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

public class SkullBuilder
{

    private ItemStack itemStack;
    private SkullMeta skullMeta;

    public SkullBuilder ( short subID )
    {
        itemStack = new ItemStack( Material.SKULL_ITEM, 1, subID );
        skullMeta = ( SkullMeta ) itemStack.getItemMeta();
    }

    public SkullBuilder setDisplayName ( String name )
    {
        skullMeta.setDisplayName( name );
        return this;
    }

    public SkullBuilder setSkullOwner ( String skullOwner )
    {
        skullMeta.setOwner( skullOwner );
        return this;
    }

    public SkullBuilder setLore ( String... lore )
    {
        skullMeta.setLore( Arrays.asList( lore ) );
        return this;
    }

    public SkullBuilder addEnchantment ( Enchantment enchantment, int level )
    {
        // Passing true allows levels beyond the enchantment's usual maximum.
        skullMeta.addEnchant( enchantment, level, true );
        return this;
    }

    public SkullBuilder setAmount ( int amount )
    {
        itemStack.setAmount( amount );
        return this;
    }

    public SkullBuilder setUnbreakable ( Boolean unbreakable )
    {
        skullMeta.spigot().setUnbreakable( unbreakable );
        return this;
    }

    public ItemStack build ()
    {
        itemStack.setItemMeta( skullMeta );
        return itemStack;
    }

}
