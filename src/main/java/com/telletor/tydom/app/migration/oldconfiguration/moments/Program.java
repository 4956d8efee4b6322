/*
 * Groups Rdv entries under one program id and name, each linking an OldMoment to the Instant at
 * which it runs. createRdv builds each entry and stores it in insertion order. The getRdvs
 * overloads return either the live list or new filtered lists, and toString lays the entries out
 * as indented text.
 */
package com.telletor.tydom.app.migration.oldconfiguration.moments;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Program {

	private int 								_id;	
	private String 								_name;
	private ArrayList<Rdv>						_rdvList;

	public Program(int id, String name) {
		_id = id;	
		_name = name;	
		_rdvList = new ArrayList<Rdv>();
	}

	public int getId() {
		return _id;
	}	

	public String getName() {
		return _name;
	}

	public Rdv createRdv(int id, OldMoment moment, Instant instant) {
		Rdv rdv = new Rdv(id, moment, instant);
		_rdvList.add(rdv);
		return rdv;
	}

	public List<Rdv> getRdvs() {
		return _rdvList;
	}

	/**
	 * day is compared with Calendar.DAY_OF_WEEK, where 1 is Sunday; the result is a new list, so
	 * removing from it leaves the program untouched.
	 */
	public List<Rdv> getRdvs(int day) {
		List<Rdv> listRdv = new ArrayList<Rdv>();
		for (Rdv rdv : _rdvList) {
			if (rdv.getInstant().getLaunchingDay() == day)
				listRdv.add(rdv);
		}
		return listRdv;
	}

	/**
	 * Matches by moment id rather than by reference, so a clone or copy carrying the same id
	 * counts as the same moment.
	 */
	public List<Rdv> getRdvs(OldMoment moment) {
		List<Rdv> listRdv = new ArrayList<Rdv>();
		for (Rdv rdv : _rdvList) {
			if (rdv.getMoment().getId() == moment.getId())
				listRdv.add(rdv);
		}
		return listRdv;
	}

    @Override
    public String toString() 
    {
    	// Ordered to match Calendar.DAY_OF_WEEK minus one, so Sunday (1) maps to index 0, "Dim".
    	String days[] = new String[] {"Dim", "Lun", "Mar", "Mer", "Jeu", "Ven", "Sam"};
    	
        StringBuilder program = new StringBuilder();

        program.append("\t\tid\t");        
        program.append(_id);
        program.append("\n");

        program.append("\t\tname\t");
        program.append(_name);
        program.append("\n");

        program.append("\t\tRDV");
        program.append("\n");        
        
        for (Rdv rdv : _rdvList)
        {
        	program.append("\t\t\tOldMoment\t");
            program.append(rdv.getMoment().getName());
            program.append("\n");
            
            Calendar time = rdv.getInstant().getLaunchingTime();
            
            program.append("\t\t\tInstant\t");
            program.append(days[time.get(Calendar.DAY_OF_WEEK) - 1]);
            program.append(" ");
            program.append(time.get(Calendar.HOUR_OF_DAY));
            program.append(":");
            // Pads single-digit minutes, so 7:05 prints as "7:05" rather than "7:5"; hours are not
            // padded.
            if(time.get(Calendar.MINUTE)< 10)
               program.append("0");
            program.append(time.get(Calendar.MINUTE));
            program.append("\n");
        }
        
        return program.toString();
    }	
}
