/*
 * Supplies a fixed set of seven reminder categories, ids 0 to 6, each paired with a title read
 * from the app's string resources through the given Context. getAll builds a new list on every
 * call, so each caller gets its own list to change. findById calls getAll and scans it in order,
 * returning null for any id outside 0 to 6, such as the -1 that StructureReminder uses by default.
 */
package ir.obsanor.reminder.data;

import android.content.Context;

import ir.obsanor.R;

import java.util.ArrayList;

public class ReminderCategoryStructure{

	private int categoryId;
	private String title;
	public ReminderCategoryStructure(int categoryId, String title) {
		super();
		this.categoryId = categoryId;
		this.title = title;
	}
	public  static ReminderCategoryStructure findById(Context context  , int categoryId    ){
		ArrayList<ReminderCategoryStructure> model = ReminderCategoryStructure.getAll(context);
		for (ReminderCategoryStructure item : model){
			if (item.getCategoryId() == categoryId){
				return item;
			}
		}
		return null;
	}
	/**
	 * Raw ArrayList return type; findById assigns it to a typed list of categories.
	 */
	public static ArrayList getAll(Context context){
		ArrayList<ReminderCategoryStructure> model = new ArrayList<ReminderCategoryStructure>();
		model.add( new ReminderCategoryStructure(0,context.getString(R.string.category_meeting)));
		model.add( new ReminderCategoryStructure(1,context.getString(R.string.category_person)));
		model.add( new ReminderCategoryStructure(2,context.getString(R.string.category_work)));
		model.add( new ReminderCategoryStructure(3,context.getString(R.string.category_party)));
		model.add( new ReminderCategoryStructure(4,context.getString(R.string.category_birthday)));
		model.add( new ReminderCategoryStructure(5,context.getString(R.string.category_ceremony)));
		model.add( new ReminderCategoryStructure(6,context.getString(R.string.category_sport)));
		return model;
	}
	public int getCategoryId() {
		return categoryId;
	}

	public String getTitle() {
		return title;
	}
}
