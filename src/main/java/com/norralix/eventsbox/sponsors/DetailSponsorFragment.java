/*
 * Fills one sponsor profile page from a Sponsor stored in the fragment arguments, so instances
 * must come from newInstance. onCreateView binds every view, then shows the logo or an
 * initial-letter placeholder, and shows the web badge, mail and social icons only for non-empty
 * values, hiding the others. The category is read from the local database by the sponsor's
 * category id and drawn twice: as a label in the category's own color and as a dark-grey tag. For
 * one event id, the name is hidden and the description heading is relabelled.
 */
package com.norralix.eventsbox.sponsors;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesApp;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.api.URLS;
import com.norralix.eventsbox.dao.CatSponsor2DAOImplem;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.model.CatSponsor2;
import com.norralix.eventsbox.model.Sponsor;
import com.norralix.eventsbox.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

/**
 * A simple {@link Fragment} subclass.
 */
public class DetailSponsorFragment extends Fragment {

    /**
     * Placeholder shown instead of logo when the sponsor has no logo URL; it shows the first
     * letter of the name.
     */
    private TextView emptyLogo;
    private ImageView logo;
    private TextView name, category;
    private TextView phone;
    private TextView web;
    private TextView desc;
    private TextView titleDesc;
    private ImageView mail;
    private ImageView linkedin;
    private RelativeLayout webIcon;
    private ImageView instagram;
    private ImageView facebook;
    private ImageView youtube;
    private ImageView twitter;
    /**
     * Views of the category tag (text, status dot, color dot, container), filled from the category
     * name near the end of onCreateView.
     */
    public ConstraintLayout catLayout;
    public TextView textView;
    public View status;
    public View color;
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private CatSponsor2DAOImplem catSponsor2DAOImplem;

    private Sponsor sponsor;

    /**
     * The sponsor travels as a Serializable argument, which the framework keeps when it recreates
     * the fragment.
     */
    public static DetailSponsorFragment newInstance(Sponsor sponsor) {
        DetailSponsorFragment fragment = new DetailSponsorFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("sponsor", sponsor);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() returns null on an instance not made by newInstance, and this line would
        // then throw.
        sponsor = (Sponsor) getArguments().getSerializable("sponsor");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.layout_profile_sponsor, container, false);

        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        catSponsor2DAOImplem = daoFactory.createCatSponsor2DAOImplem();

        emptyLogo = view.findViewById(R.id.item_profile_sponsor_empty_image);
        logo = view.findViewById(R.id.item_backgorund_profile_sponsor);
        name = view.findViewById(R.id.item_profile_sponsor_name);
        category = view.findViewById(R.id.item_profile_sponsor_category);
        phone = view.findViewById(R.id.item_profile_sponsor_phone);
        web = view.findViewById(R.id.item_profile_sponsor_web);
        desc = view.findViewById(R.id.sponsor_profile_description);
        mail = view.findViewById(R.id.sponsor_profile_mail);
        linkedin = view.findViewById(R.id.sponsor_profile_linkedin);
        facebook = view.findViewById(R.id.sponsor_profile_facebook);
        instagram = view.findViewById(R.id.sponsor_profile_instagram);
        twitter = view.findViewById(R.id.sponsor_profile_twitter);
        youtube = view.findViewById(R.id.sponsor_profile_youtube);
        webIcon = view.findViewById(R.id.item_sponsor_web);
        titleDesc = view.findViewById(R.id.item_sponsor_desc_title);

        textView = view.findViewById(R.id.agendaCategoria);
        status = view.findViewById(R.id.agenda_tag_status);
        color = view.findViewById(R.id.agenda_tag_color);
        catLayout = view.findViewById(R.id.agenda_tag_layout);


        name.setText(sponsor.getName());
        // Every string field tested below must be non-null, because equals is called on it. A
        // non-empty logo is loaded by Picasso.
        if(!sponsor.getLogo().equals("")) {
            Picasso.get().load(sponsor.getLogo())
                    .into(this.logo);
            this.logo.setVisibility(View.VISIBLE);
            this.emptyLogo.setVisibility(View.GONE);
        }
        else {
            this.logo.setVisibility(View.GONE);
            this.emptyLogo.setVisibility(View.VISIBLE);
            if(!sponsor.getName().equals("")) {
                // Example: a name "Orion" gives the placeholder text "O"; an empty name gives "-".
                char first = sponsor.getName().charAt(0);
                String s = String.valueOf(first);
                emptyLogo.setText(s);
            } else {
                emptyLogo.setText("-");
            }
            emptyLogo.setAlpha(0.7f);
            // The placeholder's background in the layout must be a GradientDrawable for this cast;
            // it is refilled with the theme color.
            GradientDrawable drawable = (GradientDrawable) emptyLogo.getBackground();
            drawable.setColor(PreferencesNorralix.getColor(getActivity()));
            emptyLogo.setBackground(drawable);
        }
        phone.setText(sponsor.getPhone());
        web.setText(sponsor.getWeb());
        web.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLink(sponsor.getWeb(), "");
            }
        });

        // The web text is always hidden; the round badge below stands in for it when a web address
        // exists.
        web.setVisibility(View.GONE);
        if(sponsor.getWeb().equals("")) {
            webIcon.setVisibility(View.GONE);
        } else {
            // A corner radius of 100 gives a pill or round shape; both stroke and fill use the
            // theme color.
            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(100);
            drawable.setStroke(1, PreferencesNorralix.getColor(getActivity()));
            drawable.setColor(PreferencesNorralix.getColor(getActivity())); // Specifies the background color
            webIcon.setBackground(drawable);
            webIcon.setVisibility(View.VISIBLE);

            webIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PreferencesApp.openUrl(sponsor.getWeb(), getActivity());
                }
            });
        }

        if(!sponsor.getMail().equals("")) {
            mail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        String to = sponsor.getMail();
                        // A mailto URI with ACTION_SENDTO shows only mail apps in the chooser. Any
                        // exception from startActivity becomes an "Error" toast instead of a
                        // crash.
                        Intent email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                "mailto", sponsor.getMail(), null));
                        email.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
                        startActivity(Intent.createChooser(email, "Send mail..."));
                    } catch (Exception ex) {
                        Toast.makeText(getContext(), "Error", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            mail.setVisibility(View.GONE);
        }

        if(!sponsor.getLinkedin().equals("")) {
            linkedin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openLink(sponsor.getLinkedin(), "linkedin");
                }
            });
        } else {
            linkedin.setVisibility(View.GONE);
        }

        if(!sponsor.getInstagram().equals("")) {
            instagram.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The Instagram value is a handle appended to the Instagram base address. The
                    // other networks store full URLs that are passed unchanged.
                    openLink("https://www.instagram.com/" + sponsor.getInstagram(), "instagram");
                }
            });
        } else {
            instagram.setVisibility(View.GONE);
        }

        if(!sponsor.getFacebook().equals("")) {
            facebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openLink(sponsor.getFacebook(), "facebook");
                }
            });
        } else {
            facebook.setVisibility(View.GONE);
        }

        if(!sponsor.getYoutube().equals("")) {
            youtube.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openLink(sponsor.getYoutube(), "youtube");
                }
            });
        } else {
            youtube.setVisibility(View.GONE);
        }

        if(!sponsor.getTwitter().equals("")) {
            twitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openLink(sponsor.getTwitter(), "twitter");
                }
            });
        } else {
            twitter.setVisibility(View.GONE);
        }

        titleDesc.setTextColor(PreferencesNorralix.getColor(getContext()));
        // The heading and text are shown or hidden together, so no heading appears without a
        // description.
        if(!sponsor.getDescription().equals("")) {
            desc.setText(sponsor.getDescription());
            titleDesc.setVisibility(View.VISIBLE);
            desc.setVisibility(View.VISIBLE);
        } else {
            desc.setVisibility(View.GONE);
            titleDesc.setVisibility(View.GONE);
            desc.setVisibility(View.GONE);
        }

        // An empty category name counts as no category; both category views are then hidden.
        CatSponsor2 catSponsor2 = catSponsor2DAOImplem.selectCategory(eventDatabase ,sponsor.getCategory(), getActivity());

        if(!catSponsor2.getName().equals("")) {
            this.category.setText(catSponsor2.getName());

            GradientDrawable drawable = new GradientDrawable();
            // Color.parseColor throws IllegalArgumentException for a stored color it cannot parse,
            // such as an empty string; "#1E88E5" would work.
            drawable.setColor(Color.parseColor(catSponsor2.getColor()));
            drawable.setCornerRadius(16);
            this.category.setBackground(drawable);
        } else {
            this.category.setVisibility(View.GONE);
        }

        // This tag uses a fixed dark grey for both dots whatever the category color. The container
        // drawable has no color set. Two spaces pad each side of the name.
        if(!catSponsor2.getName().equals("")) {
            GradientDrawable drawable = new GradientDrawable();
            GradientDrawable colorDrawable = new GradientDrawable();
            GradientDrawable layoutDrawable = new GradientDrawable();

            int catColor = Color.parseColor("#434343"); //non-NLS
            drawable.setColor(catColor);
            colorDrawable.setColor(catColor);

            drawable.setCornerRadius(8);
            colorDrawable.setCornerRadius(8);

            color.setBackground(colorDrawable);
            status.setBackground(drawable);

            catLayout.setBackground(layoutDrawable);
            textView.setText("  " + catSponsor2.getName() + "  ");//non-NLS
            catLayout.setVisibility(View.VISIBLE);
        } else {
            catLayout.setVisibility(View.GONE);
        }

        // When the current event id equals the URLS constant, the name is hidden and the
        // description heading reads "Address".
        if(PreferencesNorralix.getIdEvent(getActivity()) == URLS.BMW_EVENT) {
            name.setVisibility(View.GONE);
            titleDesc.setText("Address");
        }

        return view;
    }

    /**
     * Opens the URL through PreferencesApp.openUrl with the fragment's context; the social, web
     * and mail handlers share this route.
     */
    public void openLink(String url, String inter) {
        PreferencesApp.openUrl(url, getContext());
    }
}
