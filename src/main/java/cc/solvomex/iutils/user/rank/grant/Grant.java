package cc.solvomex.iutils.user.rank.grant;

import cc.solvomex.iutils.IUtils;
import cc.solvomex.iutils.user.rank.Rank;
import cc.solvomex.iutils.utils.JsonBuilder;
import cc.solvomex.iutils.utils.TimeUtils;

import com.google.gson.JsonObject;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import lombok.Getter;
import lombok.Setter;

public class Grant {

	@Getter private UUID uuid; //The user uuid that the grant was for

	@Getter private Rank rank; //The grants rank

	@Getter private String addedBy; //The person who executed the grant
	@Getter private Long addedAt; //The date on which the grant was executed

	@Getter private String addedReason; //The reason why the rank was granted

	@Getter private Long duration; //Duration after which the grant expires (-1 = permanent)
	@Getter private Long end; //Date on which the grant expires (-1 = never)

	@Getter @Setter private String removedBy; //The person who removed the grant
	@Getter @Setter private Long removedAt; //The date on which the grant was removed

	@Getter @Setter private String removedReason; //The reason why the grant has been removed

	public Grant(UUID uuid, Rank rank, String addedBy, Long addedAt, String addedReason, Long duration) {
		this.uuid = uuid;
		this.rank = rank;

		this.addedBy = addedBy;
		this.addedAt = addedAt;

		this.addedReason = addedReason;
		this.duration = duration;
		// addedAt is in milliseconds and duration in seconds. For example, addedAt 1000000 and
		// duration 3600 give end 4600000. A null duration fails on unboxing.
		this.end = this.duration == -1 ? -1 : this.duration * 1000 + this.addedAt;
	}

	public boolean isExpired() { //Check if grant is expired
		if (end == -1) return false; //Is permanent
		// A grant whose end equals the current time already counts as expired.
		return end <= System.currentTimeMillis(); //Is expired
	}

	public boolean isRemoved() { //Check if grant is removed
		return removedBy != null;
	}

	public String getExpireDate() { //Return nice time string of expire date
		return TimeUtils.formatDate(end);
	}

	public String getAddedDate() { //Return nice time string of added date
		return TimeUtils.formatDate(addedAt);
	}

	public String getRemovedDate() { //Return nice time string of removed date
		return TimeUtils.formatDate(removedAt);
	}

	public String getRemainingTime() { //Return nice remaining time string (Using end date from the current time)
		if (end == -1) { //Is permanent
			// A permanent grant passes the -1 sentinel through to formatTime. A lapsed grant gives
			// a negative remaining time.
			return TimeUtils.formatTime(end);
		}

		return TimeUtils.formatTime(end - System.currentTimeMillis());
	}

	public String getDurationString() { //Return the grant duration in a nice time string
		return TimeUtils.formatTime(duration, TimeUnit.SECONDS);
	}

	/**
	 * end is not written out. deserialize recomputes it from addedAt and duration.
	 */
	public String serialize() { //Write the class to a string which can be read by the method below
		// The removal fields are written only when removedAt is set.
		if (removedAt != null) {
			JsonBuilder builder = new JsonBuilder()
					.add("uuid", uuid)
					.add("rank", rank.getName())
					.add("addedBy", addedBy)
					.add("addedAt", addedAt)
					.add("addedReason", addedReason)
					.add("duration", duration)
					.add("removedBy", removedBy)
					.add("removedAt", removedAt)
					.add("removedReason", removedReason);
			return builder.buildString();
		} else {
			JsonBuilder builder = new JsonBuilder()
					.add("uuid", uuid)
					.add("rank", rank.getName())
					.add("addedBy", addedBy)
					.add("addedAt", addedAt)
					.add("addedReason", addedReason)
					.add("duration", duration);
			return builder.buildString();
		}
	}

	//Read a grant from a string
	public static Grant deserialize(String string) {
		JsonObject object = IUtils.getInstance().getJsonParser().parse(string).getAsJsonObject();
		UUID uuid = UUID.fromString(object.get("uuid").getAsString());

		//Fetch rank
		Rank rank = null;

		// The existence check stops getByName from creating a new rank for an unknown name. The
		// grant then keeps a null rank.
		if (Rank.doesRankExist(object.get("rank").getAsString())) {
			rank = Rank.getByName(object.get("rank").getAsString());
		}

		String addedBy = object.get("addedBy").getAsString();
		long addedAt = object.get("addedAt").getAsLong();

		String addedReason = object.get("addedReason").getAsString();
		long duration = object.get("duration").getAsLong();

		Grant grant = new Grant(uuid, rank, addedBy, addedAt, addedReason, duration);

		// When removedAt is present, removedBy and removedReason must also be present and
		// non-null.
		if (object.get("removedAt") != null && !object.get("removedAt").isJsonNull()) {
			grant.setRemovedAt(object.get("removedAt").getAsLong());
			grant.setRemovedBy(object.get("removedBy").getAsString());
			grant.setRemovedReason(object.get("removedReason").getAsString());
		}

		return grant;
	}

}
