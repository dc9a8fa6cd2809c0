create table if not exists contacts (
  codecontact integer primary key,
  nom varchar not null,
  adresse varchar,
  codepostal varchar,
  codecommune varchar,
  telephone varchar,
  fax varchar,
  comptebancaire varchar,
  telbureau varchar,
  telportable varchar,
  email varchar,
  raisonsocial varchar,
  titre varchar,
  telephone2 varchar,
  commentaire varchar,
  codecedex double precision
);

create table if not exists utilisateurs (
  login varchar primary key,
  token varchar,
  codecontact integer,
  datedebut timestamp,
  datefin timestamp,
  resetpassword varchar,
  nbessaisconnexion integer default 0,
  isadmin varchar,
  metadata varchar,
  labo varchar,
  consultant varchar,
  applicatif boolean,
  passwordhash varchar,
  datemaj timestamp
);

create table if not exists utilisateurs_habilitations (
  login varchar not null,
  habilitation varchar not null
);

create table if not exists parametres (
  identifiant varchar primary key,
  valeur varchar
);

create table if not exists parametres_install (
  module varchar not null,
  licences integer not null,
  dte_maj timestamp,
  dte_deb timestamp,
  dte_fin timestamp
);

create table if not exists journal (
  commentaire varchar not null,
  login varchar,
  module varchar,
  date timestamp not null
);
