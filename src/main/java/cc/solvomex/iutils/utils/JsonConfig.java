/*
 * Keeps one JSON file as a flat in-memory object of top-level keys. load reads the file, creating
 * it if missing; set and setDefault write values; the get methods read them back; and save
 * rewrites the whole file as pretty-printed JSON. Locations and item stacks are stored as nested
 * objects, and getLocation and getItemStack decode them using the same field names. Nothing
 * reaches the disk until save is called, and the file is never re-read after loading, so outside
 * edits made while loaded are overwritten by the next save.
 */
package cc.solvomex.iutils.utils;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class JsonConfig
{

    /**
     * Target of save, fixed when the config is loaded.
     */
    private File       file;
    /**
     * Root of the config; keys are used as literal member names, so "a.b" is one key, not a nested
     * path. getObject hands out this same object, so changes made through it are also written by
     * save.
     */
    private JsonObject object;

    /**
     * If creating the file fails, for example because its parent folder doesn't exist, the trace
     * is printed and the FileReader below then fails too, leaving an empty config.
     */
    private JsonConfig ( File file )
    {
        this.file = file;
        if ( !file.exists() )
        {
            try
            {
                file.createNewFile();
            } catch ( IOException e )
            {
                e.printStackTrace();
            }
        }
        try ( FileReader reader = new FileReader( file ) )
        {
            // A top-level array or primitive also fails getAsJsonObject and falls into the catch.
            // A later save() then overwrites that file with the in-memory object. The reader is
            // closed either way.
            this.object = new JsonParser()
                    .parse( reader ).getAsJsonObject();
        } catch ( Exception e )
        {
            // unreadable or empty file: start with an empty config
            this.object = new JsonObject();
            e.printStackTrace();
        }
    }

    /**
     * Removing before adding moves the key to the end of the object's insertion order, so a
     * replaced key is written last by save. The Number, String, Boolean and Character overloads
     * below follow the same pattern through addProperty.
     */
    public void set ( String path, JsonElement elem )
    {
        if ( object.has( path ) )
        {
            object.remove( path );
        }
        object.add( path, elem );
    }

    public void set ( String ID, Number number )
    {
        if ( object.has( ID ) )
        {
            object.remove( ID );
        }
        object.addProperty( ID, number );
    }

    public void set ( String ID, String string )
    {
        if ( object.has( ID ) )
        {
            object.remove( ID );
        }
        object.addProperty( ID, string );
    }

    public void set ( String ID, Boolean bool )
    {
        if ( object.has( ID ) )
        {
            object.remove( ID );
        }
        object.addProperty( ID, bool );
    }

    public void set ( String ID, Character character )
    {
        if ( object.has( ID ) )
        {
            object.remove( ID );
        }
        object.addProperty( ID, character );
    }

    /**
     * Flattens the location into world name, coordinates, yaw and pitch: world "world" at (10.5,
     * 64, -3) with yaw 90 and pitch 0 becomes
     * {"world":"world","x":10.5,"y":64.0,"z":-3.0,"yaw":90.0,"pitch":0.0}. The location must have
     * a world, since its name is read directly.
     */
    public void set ( String ID, Location location )
    {
        if ( object.has( ID ) )
        {
            object.remove( ID );
        }
        JsonObject locationElement = new JsonObject();
        locationElement.addProperty( "world", location.getWorld().getName() );
        locationElement.addProperty( "x", location.getX() );
        locationElement.addProperty( "y", location.getY() );
        locationElement.addProperty( "z", location.getZ() );
        locationElement.addProperty( "yaw", location.getYaw() );
        locationElement.addProperty( "pitch", location.getPitch() );
        object.add( ID, locationElement );
    }

    /**
     * Stores the material by enum name, the durability as "data", and the amount. displayName,
     * lore and enchantments are written only when the meta has them, which is why getItemStack
     * checks each one with has.
     */
    public void set ( String ID, ItemStack itemStack )
    {
        if ( object.has( ID ) )
        {
            object.remove( ID );
        }
        JsonObject itemStackElement = new JsonObject();
        itemStackElement.addProperty( "material",
                itemStack.getType().toString() );
        itemStackElement.addProperty( "data", itemStack.getDurability() );
        itemStackElement.addProperty( "amount", itemStack.getAmount() );
        if ( itemStack.hasItemMeta() )
        {
            ItemMeta itemMeta = itemStack.getItemMeta();
            if ( itemMeta.hasDisplayName() )
            {
                itemStackElement
                        .addProperty( "displayName", itemMeta.getDisplayName() );
            }
            if ( itemMeta.hasLore() )
            {
                JsonArray lore = new JsonArray();
                for ( String s : itemMeta.getLore() )
                {
                    lore.add( s );
                }
                itemStackElement.add( "lore", lore );
            }
            if ( itemMeta.hasEnchants() )
            {
                JsonArray enchantments = new JsonArray();
                // Each enchantment becomes {"enchantment": name, "level": n}, the shape
                // getItemStack reads back.
                for ( Map.Entry< Enchantment, Integer > entry : itemMeta
                        .getEnchants().entrySet() )
                {
                    Enchantment enchantment = entry.getKey();
                    Integer level = entry.getValue();
                    JsonObject enchantmentObject = new JsonObject();
                    enchantmentObject.addProperty( "enchantment",
                            enchantment.getName() );
                    enchantmentObject
                            .addProperty( "level", level );
                    enchantments.add( enchantmentObject );
                }
                itemStackElement.add( "enchantments", enchantments );
            }
        }
        object.add( ID, itemStackElement );
    }

    /**
     * Adds only when the key is absent, and keeps an existing value even if it has another type.
     * Calling setDefault for each expected key after load and then calling save fills in missing
     * keys without touching values already in the file.
     */
    public void setDefault ( String ID, JsonElement elem )
    {
        if ( !object.has( ID ) )
        {
            object.add( ID, elem );
        }
    }

    public void setDefault ( String ID, Number number )
    {
        if ( !object.has( ID ) )
        {
            object.addProperty( ID, number );
        }
    }

    public void setDefault ( String ID, String string )
    {
        if ( !object.has( ID ) )
        {
            object.addProperty( ID, string );
        }
    }

    public void setDefault ( String ID, Boolean bool )
    {
        if ( !object.has( ID ) )
        {
            object.addProperty( ID, bool );
        }
    }

    public void setDefault ( String ID, Character character )
    {
        if ( !object.has( ID ) )
        {
            object.addProperty( ID, character );
        }
    }

    /**
     * Uses the same encoding as set(String, Location), so getLocation reads values from either
     * method.
     */
    public void setDefault ( String ID, Location location )
    {
        if ( !object.has( ID ) )
        {
            JsonObject locationElement = new JsonObject();
            locationElement
                    .addProperty( "world", location.getWorld().getName() );
            locationElement.addProperty( "x", location.getX() );
            locationElement.addProperty( "y", location.getY() );
            locationElement.addProperty( "z", location.getZ() );
            locationElement.addProperty( "yaw", location.getYaw() );
            locationElement.addProperty( "pitch", location.getPitch() );
            object.add( ID, locationElement );
        }
    }

    /**
     * Uses the same layout as set(String, ItemStack); the field names must match what getItemStack
     * reads.
     */
    public void setDefault ( String ID, ItemStack itemStack )
    {
        if ( !object.has( ID ) )
        {
            JsonObject itemStackElement = new JsonObject();
            itemStackElement.addProperty( "material",
                    itemStack.getType().toString() );
            itemStackElement.addProperty( "data", itemStack.getDurability() );
            itemStackElement.addProperty( "amount", itemStack.getAmount() );
            if ( itemStack.hasItemMeta() )
            {
                ItemMeta itemMeta = itemStack.getItemMeta();
                if ( itemMeta.hasDisplayName() )
                {
                    itemStackElement.addProperty( "displayName",
                            itemMeta.getDisplayName() );
                }
                if ( itemMeta.hasLore() )
                {
                    JsonArray lore = new JsonArray();
                    for ( String s : itemMeta.getLore() )
                    {
                        lore.add( s );
                    }
                    itemStackElement.add( "lore", lore );
                }
                if ( itemMeta.hasEnchants() )
                {
                    JsonArray enchantments = new JsonArray();
                    for ( Map.Entry< Enchantment, Integer > entry : itemMeta
                            .getEnchants().entrySet() )
                    {
                        Enchantment enchantment = entry.getKey();
                        Integer level = entry.getValue();
                        JsonObject enchantmentObject = new JsonObject();
                        enchantmentObject.addProperty( "enchantment",
                                enchantment.getName() );
                        enchantmentObject
                                .addProperty( "level", level );
                        enchantments.add( enchantmentObject );
                    }
                    itemStackElement.add( "enchantments", enchantments );
                }
            }
            object.add( ID, itemStackElement );
        }
    }

    /**
     * Each getter returns null when the key is absent. When the key is present but its value can't
     * be converted to the requested kind, Gson's getAs call throws instead.
     */
    public JsonArray getJsonArray ( String ID )
    {
        if ( !object.has( ID ) )
        {
            return null;
        }
        return object.get( ID ).getAsJsonArray();
    }

    public JsonObject getJsonObject ( String ID )
    {
        if ( !object.has( ID ) )
        {
            return null;
        }
        return object.get( ID ).getAsJsonObject();
    }

    /**
     * A stored number or boolean comes back as its text, so a stored 3 gives "3".
     */
    public String getString ( String path )
    {
        if ( !object.has( path ) )
        {
            return null;
        }
        return object.get( path ).getAsString();
    }

    public BigDecimal getBigDecimal ( String path )
    {
        if ( !object.has( path ) )
        {
            return null;
        }
        return object.get( path ).getAsBigDecimal();
    }

    public BigInteger getBigInteger ( String path )
    {
        if ( !object.has( path ) )
        {
            return null;
        }
        return object.get( path ).getAsBigInteger();
    }

    public Boolean getBoolean ( String path )
    {
        if ( !object.has( path ) )
        {
            return null;
        }
        return object.get( path ).getAsBoolean();
    }

    public Byte getByte ( String path )
    {
        if ( !object.has( path ) )
        {
            return null;
        }
        return object.get( path ).getAsByte();
    }

    public Character getCharacter ( String path )
    {
        if ( !object.has( path ) )
        {
            return null;
        }
        return object.get( path ).getAsCharacter();
    }

    public Double getDouble ( String path )
    {
        if ( !object.has( path ) )
        {
            return null;
        }
        return object.get( path ).getAsDouble();
    }

    public Float getFloat ( String path )
    {
        if ( !object.has( path ) )
        {
            return null;
        }
        return object.get( path ).getAsFloat();
    }

    public Integer getInt ( String path )
    {
        if ( !object.has( path ) )
        {
            return null;
        }
        return object.get( path ).getAsInt();
    }

    public Long getLong ( String path )
    {
        if ( !object.has( path ) )
        {
            return null;
        }
        return object.get( path ).getAsLong();
    }

    public Short getShort ( String path )
    {
        if ( !object.has( path ) )
        {
            return null;
        }
        return object.get( path ).getAsShort();
    }

    /**
     * The runtime type depends on where the value came from: it is the Number passed to set, or
     * Gson's lazily parsed number for values read from the file.
     */
    public Number getNumber ( String path )
    {
        if ( !object.has( path ) )
        {
            return null;
        }
        return object.get( path ).getAsNumber();
    }

    public JsonPrimitive getJsonPrimitive ( String path )
    {
        if ( !object.has( path ) )
        {
            return null;
        }
        return object.get( path ).getAsJsonPrimitive();
    }

    /**
     * Reverses set(String, Location). Bukkit.getWorld gives null for a name with no loaded world,
     * so the returned Location's world may be null.
     */
    public Location getLocation ( String path )
    {
        if ( !object.has( path ) )
        {
            return null;
        }
        JsonObject locationObject = object.get( path ).getAsJsonObject();
        World world = Bukkit.getWorld( locationObject.get( "world" ).getAsString() );
        double x = locationObject.get( "x" ).getAsDouble();
        double y = locationObject.get( "y" ).getAsDouble();
        double z = locationObject.get( "z" ).getAsDouble();
        float yaw = locationObject.get( "yaw" ).getAsFloat();
        float pitch = locationObject.get( "pitch" ).getAsFloat();
        return new Location( world, x, y, z, yaw, pitch );
    }

    /**
     * Rebuilds the stack from the fields that set(String, ItemStack) writes; material, amount and
     * data are required and the rest are optional.
     */
    public ItemStack getItemStack ( String path )
    {
        if ( !object.has( path ) )
        {
            return null;
        }
        JsonObject itemStackObject = object.get( path ).getAsJsonObject();
        // Material.getMaterial looks up the exact enum name, which matches what
        // getType().toString() stored.
        ItemStack item = new ItemStack(
                Material.getMaterial( itemStackObject.get( "material" ).getAsString() ),
                itemStackObject.get( "amount" ).getAsInt(),
                itemStackObject.get( "data" ).getAsShort() );
        ItemMeta itemMeta = item.getItemMeta();
        if ( itemStackObject.has( "displayName" ) )
        {
            itemMeta.setDisplayName(
                    itemStackObject.get( "displayName" ).getAsString() );
        }
        if ( itemStackObject.has( "lore" ) )
        {
            JsonArray loreArray = itemStackObject.get( "lore" ).getAsJsonArray();
            List< String > lore = new CopyOnWriteArrayList<>();
            for ( JsonElement loreElement : loreArray )
            {
                lore.add( loreElement.getAsString() );
            }
            itemMeta.setLore( lore );
        }
        if ( itemStackObject.has( "enchantments" ) )
        {
            JsonArray enchantmentArray = itemStackObject.get( "enchantments" )
                    .getAsJsonArray();
            for ( JsonElement enchantmentElement : enchantmentArray )
            {
                JsonObject enchantmentObject = enchantmentElement
                        .getAsJsonObject();
                // Passing true lets levels above the enchantment's normal maximum be restored as
                // saved.
                itemMeta.addEnchant( Enchantment
                                .getByName( enchantmentObject.get( "enchantment" )
                                        .getAsString() ),
                        enchantmentObject.get( "level" )
                                .getAsInt(), true );
            }
        }
        // getItemMeta returns a copy, so the edited meta must be set back on the item for the
        // name, lore and enchantments to take effect.
        item.setItemMeta( itemMeta );
        return item;
    }

    public boolean has ( String path )
    {
        return object.has( path );
    }

    public File getFile ()
    {
        return file;
    }

    public JsonObject getObject ()
    {
        return object;
    }

    /**
     * Replaces the entire file with the current object. Keys are written in insertion order:
     * values read from the file come first, followed by keys added or replaced later.
     */
    public void save () throws IOException
    {
        FileWriter fileWriter = new FileWriter( file );
        fileWriter.write( new GsonBuilder().setPrettyPrinting().create()
                .toJson( object ) );
        fileWriter.flush();
        fileWriter.close();
    }

    /**
     * This is the only way to get an instance. Each call reads the file again, so two configs for
     * one file hold separate copies and whichever saves last decides its contents.
     */
    public static JsonConfig load ( File file )
    {
        return new JsonConfig( file );
    }

}
