// Loads the sample data once through the REST API with the master key: a landlord and their posts.
const fs = require('fs');
const path = require('path');
const config = require('./config.json');

const headers = { 'X-Parse-Application-Id': config.appId, 'X-Parse-Master-Key': config.masterKey };

async function call(method, route, body, type = 'application/json') {
  const res = await fetch(config.serverURL + route, {
    method,
    headers: { ...headers, 'Content-Type': type },
    body: type === 'application/json' && body ? JSON.stringify(body) : body,
  });
  const json = await res.json();
  if (!res.ok) throw new Error(`${method} ${route}: ${JSON.stringify(json)}`);
  return json;
}

async function upload(name) {
  const file = await call('POST', '/files/' + name, fs.readFileSync(path.join(__dirname, 'seed', name)), 'image/png');
  return { __type: 'File', name: file.name, url: file.url };
}

async function main() {
  const where = encodeURIComponent(JSON.stringify({ username: 'landlord' }));
  if ((await call('GET', '/users?where=' + where)).results.length) {
    console.log('Seed already loaded');
    return;
  }
  const landlord = await call('POST', '/users', {
    username: 'landlord', password: 'landlord123', email: 'landlord@example.com',
    paypalEmail: 'landlord-pay@example.com', title: 'Landlord', picture: await upload('landlord.png'),
    posts: '3', cityName: 'Austin', zipcode: '78701', state: 'Texas', country: 'USA',
    phoneNumber: '5125550100', followings: [], followers: [], favorites: [], bioDescription: 'Rooms near campus',
  });
  const posts = [
    ['Sunny studio', 900, 'Austin', '78701', '12 Oak Street', 'Studio close to the university', ['house-blue.png', 'house-green.png']],
    ['Two bedroom flat', 1500, 'Chicago', '60601', '400 Lake Avenue', 'Flat with a view of the lake', ['house-green.png']],
    ['Family house', 2200, 'Boston', '02108', '9 Elm Road', 'House with a garden', ['house-orange.png']],
  ];
  for (const [posttitle, price, cityName, zipcode, address, description, names] of posts) {
    const pictures = [];
    for (const name of names) pictures.push(await upload(name));
    await call('POST', '/classes/TimeLine', {
      posttitle, price, cityName, zipcode, address, description, pictures, picture: pictures[0],
      phoneNumber: '5125550100', username: 'landlord', title: 'Landlord', userid: landlord.objectId,
      views: 0, favorites: [],
    });
  }
  console.log('Seed loaded');
}

main().catch((e) => { console.error(e); process.exit(1); });
